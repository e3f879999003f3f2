/*
 * Maps each server operation to an endpoint path on one base address. Most methods pass the
 * caller's parameter map to `WebBean.postHttp` and return its response string unparsed, leaving
 * JSON handling to the caller; `updateApk` issues a GET with no parameters instead.
 */
package elsatra.com.autoinsurance.webservice;

import java.util.Map;

public  class WebService {
    /**
     * Mutable and read at every call, since each URL is concatenated when its method runs, so
     * reassigning it redirects every later request.
     */
    public static  String IP="https://rebate.example";
    public static String login(Map<String,String> map){
        return WebBean.postHttp(map,IP+"/index.php/RebateAPI/Login");
    }

    public static  String sendMessage(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/SendSMS/sendTemplateSMS");
    }
    public static  String register(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/Reg");
    }

    public static String findPassWord(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/getPwd");
    }

    public static String modifyPassword(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/editPwd");
    }

    public static String getUserCenter(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/userCenter");
    }

    public static String changeMobile(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/editMobile");
    }

    public static String getPolicyList(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/list_ins");
    }

    public static  String withdrawals(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/getCash");
    }

    public static String getBackCash(Map<String,String> map){
        return WebBean.postHttp(map,IP+"/index.php/RebateAPI/back_cash_detail");
    }

    public static String getWithdrawalsCash(Map<String,String> map){
        return WebBean.postHttp(map, IP + "/index.php/RebateAPI/list_get_cash");
    }

    /**
     * Takes no parameters and uses `getHttp` rather than a POST with a map.
     */
    public static String updateApk(){
        return WebBean.getHttp(IP+"/version/getApproveVersion");
    }

    /**
     * Makes no request and always returns null, so callers must handle a null response.
     */
    public static String loadPictureCarousel(){
        return null;
    }

    public static String getUserInfo(Map<String,String> map){
        return WebBean.postHttp(map,IP + "/index.php/RebateAPI/list_user_info");
    }
    public static String saveInfo(Map<String,String> map){
        return WebBean.postHttp(map,IP +"/index.php/RebateAPI/editUserinfo");
    }


}
