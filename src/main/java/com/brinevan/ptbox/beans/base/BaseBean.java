/*
 * Empty common supertype that both the request and response beans extend.
 */
package com.brinevan.ptbox.beans.base;

public class BaseBean {
}
