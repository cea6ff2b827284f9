package com.brinevan.ptbox.bbluetooth.tools;

import java.util.UUID;

/**
 * 蓝牙相关的常量
 */
public class Tools {
    /**
     * 通用访问服务（Generic Access，0x1800）的UUID
     */
    public static final UUID GENERIC_ACCESS_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
}
