/*
 * Builds, signs, sends and decodes JSON POST requests, and maps JSON replies onto entity objects
 * by reflection. The token variants, postWithToken and postSyncWithToken, add token, time and uuid
 * entries to the parameter map and then hand off to postAsync or postSync. Those two turn the map
 * into JSON with mapToJson and send it, encoded through Base64Util, as the request body. The reply
 * is decoded, parsed and mapped into a NetResultVo with jsonToBean. The async path reports through
 * the callback's success or failure method, while the sync path returns a NetResultVo whose result
 * code names the stage that failed. Parameter maps passed in are changed in place.
 */
package app.netutil;

import log.core.Logger2;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import app.config2.ConfigValues;
import app.config2.NetResultCode;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;
import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络访问工具类
 * 请求json数据解析处理
 * */

public class NetUtils {
    /**
     * 解析json数据
     * */
    public static Object parseJson(JSONObject obj, Class clas) throws Exception{
        // Delegates to jsonToBean, so the same field-matching rules and silent skips apply.
        return jsonToBean(obj,clas);
    }

    /**
     * 对公共参数进行加密
     * @param data 公共参数字符串拼接
     * @return 参数加密后的结果
     * */
    public static String buildToken(String data, String time,String uuid){

        // The signed source is the sorted parameter string followed by the key, time and uuid
        // parts in this fixed order. Any change to the order or to the separators yields a
        // different token for the same parameters.
        String src = data+"&key="+"YOUR_SIGN_KEY"+"&time="+time+"&uuid="+uuid;
        // 日志中不输出签名密钥
        Logger2.log("--请求参数字典序排序--添加公共入参--->>",data+"&time="+time+"&uuid="+uuid);
        // Stays empty if encryption throws, so callers get an empty token rather than an
        // exception.
        String token = "";
        byte[] temp;
        try {
            temp = new CertOper().encrypt(src);
            token = CertOper.toHex(temp);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return token;
    }

    /**
     * 获取当前时间戳
     * @return 当前时间字符串
     * */
    public static String getTimestamp(){
        String dateStr = "";
        // Gives 17 digits: year, month, day, hour, minute and second, then three digits of
        // milliseconds.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Fixed to UTC+8, so the value does not follow the device's own time zone.
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date date = new Date();
        try {
            dateStr = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty only if formatting throws.
        return dateStr;
    }





    /**
     * 判断网络是否可用
     * */
    public static boolean isNetworkAvailable(Context activity) {
        // Returns false when the connectivity service is unavailable, when there is no active
        // network, or when it is not connected. The state check is an extra condition on top of
        // isConnected.
        ConnectivityManager connectivity = (ConnectivityManager)activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * JSONObject 转换为实体对象
     */
    public static Object jsonToBean(JSONObject jsonObject, Class clas) throws Exception {

        // Holds the keys present in the JSON. Each key is looked up as a field declared directly
        // on clas, so inherited fields and keys with no matching field throw and are skipped by
        // the catch below.
        JSONArray fieldsName = jsonObject.names();
        Field field = null;


        // clas needs an accessible no-argument constructor, otherwise newInstance throws to the
        // caller.
        Object obj = clas.newInstance();
        for (int i = 0; i < fieldsName.length(); i++) {
            String nameTem = fieldsName.getString(i);
            try {
                field = clas.getDeclaredField(nameTem);
                field.setAccessible(true);
                // A value whose string form is empty leaves the field at its constructor default.
                if (jsonObject.get(nameTem) == null
                        || "".equals(jsonObject.getString(nameTem))) {// 如果json串中没有值
                    continue;
                }
                // Numbers are converted from their string form, so "12" and 12 both work. A value
                // such as "1.5" makes parseLong throw, and the field is then skipped.
                if (field.getType().equals(Long.class)
                        || field.getType().equals(long.class)) {
                    field.set(obj, Long.parseLong(jsonObject
                            .getString(nameTem)));
                } else if (field.getType().equals(String.class)) {
                    field.set(obj, jsonObject.getString(nameTem));// String类型

                } else if (field.getType().equals(Double.class)
                        || field.getType().equals(double.class)) {// 双精度类型
                    field.set(obj,
                            Double.parseDouble(jsonObject.getString(nameTem)));
                } else if (field.getType().equals(Integer.class)
                        || field.getType().equals(int.class)) {// 整型
                    Logger2.log("----json2Object--整型变量转换->>", "变量名：" + nameTem
                            + "--变量值：" + jsonObject.getString(nameTem));
                    int tem = Integer.parseInt(jsonObject.getString(nameTem));
                    Logger2.log("----json2Object--整型变量转换->>", "转换后的值：" + tem);
                    field.set(obj, tem);// 整型
                } else if (field.getType().equals(Date.class)) { // 日期
                    // A string Date.parse cannot read throws, and the field is skipped.
                    field.set(obj, new Date(Date.parse(jsonObject.getString(nameTem))));
                } else if (field.getType().equals(User.class)) {
                    // Nested User and Enterprise objects are mapped by recursing on the
                    // sub-object. Fields of any other type not listed here, such as lists, are
                    // left untouched.
                    User user = (User) jsonToBean(jsonObject
                            .getJSONObject(nameTem), User.class);
                    field.set(obj, user);

                } else if (field.getType().equals(Enterprise.class)) {
                    Enterprise enterprise = (Enterprise) jsonToBean(jsonObject
                            .getJSONObject(nameTem), Enterprise.class);
                    field.set(obj, enterprise);

                }
            } catch (Exception e) {
                // 无法赋值的字段直接跳过
            }


        }
        // Fields that failed to convert or had no matching key keep whatever the constructor set.
        return obj;
    }

    /**
     * Turns the parameter map into JSON, converting User and Enterprise values into nested objects
     * through SofParamUtils.toMap, and returns null for a null or empty map. Only the last User
     * key and the last Enterprise key found are nested. Those keys are removed from paramMap
     * first, so JSONObject(Map) sees only the remaining values, and are then put back into the
     * JSON as nested objects.
     */
    public static JSONObject mapToJson(Map<String, Object> paramMap) throws Exception {
        //定义JSONObject
        JSONObject json = new JSONObject();

        if (paramMap != null && paramMap.size() > 0) {
            Set<String> set = paramMap.keySet();
            List<String> keyList = new ArrayList<String>(set);

            JSONObject userJson = new JSONObject();
            JSONObject enterpriseJson = new JSONObject();
            String userKey = "";
            String enterpriseKey = "";
            for (int i=0; i<keyList.size(); i++) {
                Object obj = paramMap.get(keyList.get(i));
                // Uses an exact class comparison, so subclasses of User or Enterprise are not
                // nested here.
                if(obj.getClass()==User.class){
                    userKey = keyList.get(i);
                    userJson = new JSONObject(SofParamUtils.toMap(obj));
                }else if(obj.getClass()==Enterprise.class){
                    enterpriseKey = keyList.get(i);
                    enterpriseJson = new JSONObject(SofParamUtils.toMap(obj));
                }
            }
            try {
                if(!"".equals(userKey)){
                    paramMap.remove(userKey);
                }
                if(!"".equals(enterpriseKey)){
                    paramMap.remove(enterpriseKey);
                }
                json = new JSONObject(paramMap);
                if(!"".equals(userKey)){
                    json.put(userKey, userJson);
                }
                if(!"".equals(enterpriseKey)){
                    json.put(enterpriseKey, enterpriseJson);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        } else {
            return null;
        }

    }
    /**
     * Sends paramMap as an encoded text body and delivers the outcome to callback. Failures before
     * sending, transport errors, and empty or undecodable replies each produce a NetResultVo with
     * the matching NetResultCode. A parsed reply goes to getSuccessResult only when its result
     * code is "0000"; otherwise the server's own object goes to getFailureResult.
     */
    public static void postAsync(Context context, String url, Map<String, Object> paramMap, final NetResultCallBack callback) {
        // A single object reused by every local failure branch below.
        final NetResultVo result = new NetResultVo();
        Logger2.log("---请求参数url---->>",url+"....");
        JSONObject json = null;
        // Cancels any request still pending under this context's tag before the new one is tagged,
        // so a newer call from the same context replaces an older one.
        OkHttpUtils.getInstance().cancelTag(context);
        PostStringBuilder postFormBuilder = OkHttpUtils.postString();
        postFormBuilder.tag(context);
        postFormBuilder.url(url);
        // With a null or empty map, no body content is set.
        if(paramMap!=null && paramMap.size()>0){
            try {
                json = mapToJson(paramMap);
                Logger2.log("---请求参数json---->>",json.toString());
                DebugLog.writeLog(url+"网络接口请求参数:",null,json.toString(),false);
            }catch (Exception e){
                result.setResultCode(NetResultCode.NET_PARAM_ADD_FAILURE.getCode());
                result.setResultDesc(NetResultCode.NET_PARAM_ADD_FAILURE.getDescription());
                callback.getFailureResult(result);
                return;
            }
            postFormBuilder.content(Base64Util.bytesToStringGb(json.toString().getBytes()));

        }
        // ConfigValues.netTimeout must hold a numeric string, and it sets only the read timeout.
        long timeout = Long.parseLong(ConfigValues.netTimeout);
        RequestCall requestCall = postFormBuilder.build();
        requestCall.readTimeOut(timeout);
        requestCall.execute(new StringCallback() {

            @Override
            public void onAfter(int id) {
                Logger2.log("--网络访问--接口请求-->","onAfter");
            }

            @Override
            public void onBefore(Request request, int id) {
                Logger2.log("--网络访问--接口请求-->","onBefore");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger2.log("--网络访问--接口请求异常-->",e.getMessage());
                DebugLog.writeLog(url+"网络接口请求异常:",null,e.getMessage(),false);
                // Every transport error, not only a timeout, is reported as NET_OVERTIME.
                result.setResultCode(NetResultCode.NET_OVERTIME.getCode());
                result.setResultDesc(NetResultCode.NET_OVERTIME.getDescription());
                callback.getFailureResult(result);
                DebugLog.writeLog(url+"网络接口请求异常:",null,result.toString(),false);
            }

            @Override
            public void onResponse(String response, int id) {

                byte[] reqBuffer;
                Logger2.log("--网络访问--接口回参-->","..."+response);
                if(response==null || "".equals(response) ){
                    result.setResultCode(NetResultCode.NET_RESPONSE_NULL.getCode());
                    result.setResultDesc(NetResultCode.NET_RESPONSE_NULL.getDescription());
                    callback.getFailureResult(result);
                    DebugLog.writeLog(url+"网络接口响应回参response 为空:",null,result.toString(),false);
                    return;
                }
                try {
                    reqBuffer = Base64Util.stringToBytes(response);

                }catch (Exception e){
                    result.setResultCode(NetResultCode.NET_BASE64_DECODE_FAILURE.getCode());
                    result.setResultDesc(NetResultCode.NET_BASE64_DECODE_FAILURE.getDescription());
                    callback.getFailureResult(result);
                    DebugLog.writeLog(url+"网络接口响应回参Base64Util.decode:",null,result.toString(),false);
                    return;
                }
                try {
                    Logger2.log("--网络访问--接口回参decode-->","..."+new String(reqBuffer));
                    DebugLog.writeLog(url+"网络接口响应回参:",null,new String(reqBuffer),false);
                    // The decoded bytes are read with the platform default charset.
                    JSONObject jo = new JSONObject(new String(reqBuffer));
                    NetResultVo vo = (NetResultVo) NetUtils.parseJson(jo, NetResultVo.class);

                    if ("0000".equals(vo.getResultCode())) {
                        Logger2.log("--------->","操作成功  用成功回调");
                        callback.getSuccessResult(vo);
                    } else {
                        callback.getFailureResult(vo);
                    }

                } catch (Exception e) {
                    // A JSON or mapping error is reported as NET_RESPONSE_NULL, the same code as
                    // an empty reply.
                    result.setResultCode(NetResultCode.NET_RESPONSE_NULL.getCode());
                    result.setResultDesc(NetResultCode.NET_RESPONSE_NULL.getDescription());
                    callback.getFailureResult(result);
                    DebugLog.writeLog(url+"网络接口响应回参捕获异常:",null,result.toString(),false);
                }

            }
        });


    }
    /**
     * Blocking form of postAsync with the same body encoding, but it does no tag cancellation and
     * returns the NetResultVo instead of calling back. Every failure, including a thrown network
     * error, becomes a result code rather than an exception. It waits for the reply, so call it
     * off the main thread.
     */
    public static NetResultVo postSync(Context context, String url, Map<String, Object> paramMap) {
        final NetResultVo result = new NetResultVo();
        Logger2.log("---请求参数url---->>",url+"....");
        JSONObject json = null;
        PostStringBuilder postFormBuilder = OkHttpUtils.postString();
        postFormBuilder.tag(context);
        postFormBuilder.url(url);

        if(paramMap!=null && paramMap.size()>0){
            try {
                json = mapToJson(paramMap);
                Logger2.log("---请求参数json---->>",json.toString());
            }catch (Exception e){
                result.setResultCode(NetResultCode.NET_PARAM_ADD_FAILURE.getCode());
                result.setResultDesc(NetResultCode.NET_PARAM_ADD_FAILURE.getDescription());
                return result;
            }
            postFormBuilder.content(Base64Util.bytesToStringGb(json.toString().getBytes()));

        }
        try {
            long timeout = Long.parseLong(ConfigValues.netTimeout);
            RequestCall requestCall = postFormBuilder.build();
            requestCall.readTimeOut(timeout);
            // execute() blocks here, and I/O errors land in the outer catch as NET_RESPONSE_NULL.
            String responseBody = requestCall.execute().body().string();
            byte[] reqBuffer;
            try {
                reqBuffer = Base64Util.stringToBytes(responseBody);
            }catch (Exception e){
                result.setResultCode(NetResultCode.NET_BASE64_DECODE_FAILURE.getCode());
                result.setResultDesc(NetResultCode.NET_BASE64_DECODE_FAILURE.getDescription());
                return result;
            }
            if(reqBuffer==null){
                result.setResultCode(NetResultCode.NET_RESPONSE_NULL.getCode());
                result.setResultDesc(NetResultCode.NET_RESPONSE_NULL.getDescription());
                return result;
            }
            try {
                Logger2.log("--网络访问--接口回参decode-->","..."+new String(reqBuffer));
                JSONObject jo = new JSONObject(new String(reqBuffer));
                // Unlike postAsync, this path does not check the result code, so callers must
                // compare it with "0000" themselves.
                return (NetResultVo) jsonToBean(jo, NetResultVo.class);
            } catch (Exception e) {
                result.setResultCode(NetResultCode.NET_RESPONSE_NULL.getCode());
                result.setResultDesc(NetResultCode.NET_RESPONSE_NULL.getDescription());
                return result;
            }
        }catch (Exception e){
            result.setResultCode(NetResultCode.NET_RESPONSE_NULL.getCode());
            result.setResultDesc(NetResultCode.NET_RESPONSE_NULL.getDescription());
            return result;
        }

    }

    /**
     * Signs before calling postSync. The signing string is built from paramMap before token, time
     * and uuid are added, so those three entries are not part of it. A null map skips signing
     * entirely.
     */
    public static NetResultVo postSyncWithToken(Context context, String url, Map<String, Object> paramMap) {

        if (paramMap != null) {
            String timestamp = getTimestamp();
            // A random 32-character hex value, dashes removed, used once per request in both the
            // signature and the body.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            try {
                String src = SofParamUtils.toSignString(paramMap);
                Logger2.log("--请求参数字典序排序--->>",src);
                // buildToken returns an empty token instead of throwing, so this catch only sees
                // failures from toSignString or from the map puts.
                String token = buildToken(src, timestamp,uuid);
                paramMap.put("token", token);
                paramMap.put("time", timestamp);
                paramMap.put("uuid", uuid);
            } catch (Exception e1) {
                e1.printStackTrace();
                NetResultVo result = new NetResultVo();
                result.setResultCode(NetResultCode.NET_GET_TOKEN_FAILURE.getCode());
                result.setResultDesc(NetResultCode.NET_GET_TOKEN_FAILURE.getDescription());
                return result;
            }

        }
        return postSync(context, url, paramMap);

    }


    /**
     * Asynchronous counterpart of postSyncWithToken. A signing failure is reported through
     * callBack and logged, and no request is sent.
     */
    public static void postWithToken(final Context context, final String url, Map<String, Object> paramMap, final NetResultCallBack callBack) {

        if (paramMap != null) {
            String timestamp = getTimestamp();
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            try {
                String src = SofParamUtils.toSignString(paramMap);
                Logger2.log("--请求参数字典序排序--->>",src);
                String token = buildToken(src, timestamp,uuid);
                paramMap.put("token", token);
                paramMap.put("time", timestamp);
                paramMap.put("uuid", uuid);
            } catch (Exception e1) {
                e1.printStackTrace();
                NetResultVo result = new NetResultVo();
                result.setResultCode(NetResultCode.NET_GET_TOKEN_FAILURE.getCode());
                result.setResultDesc(NetResultCode.NET_GET_TOKEN_FAILURE.getDescription());
                callBack.getFailureResult(result);
                DebugLog.writeLog(url+"postWithToken:",null,result.toString(),false);
                return;

            }
        }

        // paramMap now also carries the token, time and uuid entries.
        postAsync(context, url, paramMap, callBack);
    }

}
