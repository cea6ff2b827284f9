package com.brinevan.ptbox.pojo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LoginInfo")
public class LoginInfo {
    /**
     * id is the primary key. UserCacheData.load() passes it on as the loginInfoId.
     */
    @Column(isId = true, name = "id")
    public String id;

    @Column(name = "userName")
    public String userName;

    @Column(name = "pwd")
    public String pwd;

    /** CAR clientId */
    @Column(name = "clid")
    public String clid;
    /** CAR name */
    @Column(name = "clname")
    public String clname;
    /** 车辆护理 clientId */
    @Column(name = "ccid")
    public String ccid;
    /** 车辆护理 name */
    @Column(name = "ccname")
    public String ccname;
    /** 保险公司 clientId */
    @Column(name = "bxid")
    public String bxid;
    /** 保险公司 name */
    @Column(name = "bxname")
    public String bxname;
    /** 4s点 clientId */
    @Column(name = "4sid")
    public String _4sid;
    /** 4s点 name */
    @Column(name = "4sname")
    public String _4sname;
    /** 维修厂 clientId */
    @Column(name = "wxid")
    public String wxid;
    /**
     * This Column annotation sits above the doc comment but still applies to wxname.
     */
    @Column(name = "wxname")
    /** 维修厂 name */
    public String wxname;
    /** 银行 clientId */
    @Column(name = "bankid")
    public String bankid;
    /** 银行 name */
    @Column(name = "bankname")
    public String bankname;

    /** 登入ip */
    @Column(name = "ip")
    public String ip;
    /** 登入port */
    @Column(name = "port")
    public String port;

    /** 最后操作时间 */
    @Column(name = "optTime")
    public long optTime;

    /** 手机号 */
    public String mno;
}
