/*
 * Declares the HTTP endpoints as Retrofit calls. Paths are relative, so they resolve against the
 * base URL of whichever Retrofit instance creates this interface. GET calls send their whole
 * payload as one query value, param1; POST calls send a map serialized to a JSON body. Every call
 * returns Call<Object>, so Gson hands back generic maps and lists, with JSON numbers as Double,
 * for callers to unpack.
 */
package com.calrodor.easylife.retrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GetServiceInterface {

    /**
     * The string is URL-encoded into ?param1=..., so any structure inside it must be built by the
     * caller before the call.
     */
    @GET("GetAssociateLogin")
    Call<Object> getAssociateLogin(@Query("param1") String data);

    @GET("UpdateAssociatePassword")
    Call<Object> updateAssociatePassword(@Query("param1") String data);

    /**
     * The explicit JSON content type matches the body the Gson converter writes from the map.
     */
    @Headers("Content-Type: application/json")
    @POST("IUD_Proposer")
    Call<Object> saveProposerForm(@Body HashMap<String, Object> userObject);

    @Headers("Content-Type: application/json")
    @POST("IUD_Member")
    Call<Object> saveMemberForm(@Body HashMap<String, Object> userObject);

    @GET("GetProposerData")
    Call<Object> getProposerList(@Query("param1") String data);

    @GET("GetInsuranceCompanyData")
    Call<Object> getInsuranceCompanyData(@Query("param1") String data);

    @GET("GetPolicyTypeData")
    Call<Object> getPolicyTypeData(@Query("param1") String data);

    @GET("ExportProposerDataToExcel")
    Call<Object> exportProposerDataToExcel(@Query("param1") String data);

    @GET("GetMemberData")
    Call<Object> getMemberList(@Query("param1") String data);

    @Headers("Content-Type: application/json")
    @POST("UpdateAllDocuments")
    Call<Object> updateAllDocuments(@Body HashMap<String, String> userObject);

    @Headers("Content-Type: application/json")
    @POST("AddProposerRemark")
    Call<Object> submitRemark(@Body HashMap<String, Object> userObject);

    @GET("SendProposerMail")
    Call<Object> sendProposerMail(@Query("param1") String data);

    @GET("getRemarkData")
    Call<Object> getRemarkData(@Query("param1") String data);
}
