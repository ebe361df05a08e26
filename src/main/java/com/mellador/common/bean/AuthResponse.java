package com.mellador.common.bean;

/**
 * 实名认证返回
 */
public class AuthResponse {
    public class Result {
        public String name; //姓名
        public int res;
        public String idcard;  //身份证信息
        public String sex;  //性别
        public String birthday; //生日
        public String address; //地址
        public String description; //描述
    }

    public int code;
    public String message; //信息
    public Result result;
}
