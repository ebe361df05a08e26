/*
 * Uploads a batch of stored events as one signed form POST, and sends it as soon as the object is
 * constructed. The constructor collects a timestamp, a nonce, the app identity, the uid and the
 * events serialized to JSON by Gson. buildSign then sorts those parameters by key, joins them as
 * key=value pairs and hashes the result with MD5. The signature is added last, so it never covers
 * itself, and the outcome is delivered to the caller's Result callback.
 */
package com.mellador.stat.core;

import com.google.gson.Gson;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.builder.PostFormBuilder;
import com.mellador.stat.model.Event;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OpReporter {


    /**
     * Requires a non-empty events list, because the first event's time is read directly;
     * DefaultStatCore checks this before constructing.
     */
    public  <T> OpReporter(Result<T> result, String appName, String version, String channel, String uid, List<Event> events) {
        // A random UUID with the hyphens removed gives 32 hex characters, so two requests in the
        // same second still differ.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        Gson gson=new Gson();
        RequestParams.Builder requestParamsBuilder = new RequestParams.Builder(RequestParams.RequestType.POST)
                .path("/common/user_op/op_report")
                .addParams("timestamp", (int) (System.currentTimeMillis() / 1000) + "")
                .addParams("channel", channel)
                .addParams("uid", uid)
                .addParams("nonce", nonce)
                .addParams("app_name", appName)
                .addParams("d_data", gson.toJson(events))
                .addParams("", events.get(0).t + "")
                .addParams("version", version);
        // Must run after every other addParams call; any parameter added later would be sent but
        // not covered by the signature.
        requestParamsBuilder.addParams("sign", buildSign(requestParamsBuilder.getPostFormBuilder()));
        OkHttp.getInstance().executePost(requestParamsBuilder.build(), result);
    }

    protected String buildSign(PostFormBuilder postFormBuilder) {
        String sign = "";
        // With no parameters the digest is skipped and the initial value is returned unchanged.
        if (postFormBuilder == null || postFormBuilder.getParams() == null || postFormBuilder.getParams().isEmpty())
            return sign;
        //1.转换entry为list集合
        List<Map.Entry<String, ?>> list = new ArrayList<Map.Entry<String, ?>>(postFormBuilder.getParams().entrySet());
        //2.重写comparator接口对集合进行排序
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                Map.Entry<String, Object> parm1 = (Map.Entry<String, Object>) o1;
                Map.Entry<String, Object> parm2 = (Map.Entry<String, Object>) o2;
                // Plain String ordering by char code and case-sensitive, e.g. app_name sorts
                // before channel, and uppercase keys would sort before lowercase ones.
                return parm1.getKey().toString().compareTo(parm2.getKey().toString());
            }
        });
        //3.按排序后的顺序拼接参数
        Iterator<Map.Entry<String, ?>> it = list.iterator();
        Map.Entry<String, ?> pa;
        StringBuilder strKey = new StringBuilder();
        while (it.hasNext()) {
            pa = it.next();
            strKey.append(pa.getKey());
            strKey.append("=");
            // Values are appended through their string form with no URL encoding, e.g. uid=7 and
            // app_name=x join as app_name=x&uid=7.
            strKey.append(pa.getValue());
            if (it.hasNext()) {
                strKey.append("&");
            }
        }
        strKey.append( "");
        sign = digest(strKey.toString());
        return sign;
    }

    private String digest(String info){
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII values hash according to
            // that charset.
            messageDigest.update(info.getBytes());
            byte[] encryption = messageDigest.digest(); // 计算摘要
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++)
            { // 把摘要转换成十六进制
                // Masking with 0xff maps a negative byte into 0..255, e.g. -1 becomes ff, and
                // values below 16 get a leading zero, e.g. 10 becomes 0a, so the 16-byte digest
                // always yields 32 characters.
                if (Integer.toHexString(0xff & encryption[i]).length() < 2)
                {
                    // 不足两位时补0
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
                } else
                {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }

            return strBuf.toString();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            // The caller receives null instead of a hex string.
            return null;
        }
    }
}
