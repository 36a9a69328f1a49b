/*
 * Retrofit interface for the app's POST endpoints, where the Get path value picks the page:
 * getDatas with Get "x" posts to x.aspx, sending options as query parameters. The methods differ
 * mainly in return type: a Flowable for RxJava streams, a Call for callback or blocking use, or a
 * BaseData<Main> parsed by the converter.
 */
package com.vellatra.eschool.base;

import com.vellatra.eschool.data.BaseData;
import com.vellatra.eschool.data.Main;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HttpService {

    @POST("{Get}.aspx")
    Flowable<String> getDatas(@Path("Get") String Get, @QueryMap Map<String, String> options);

    /**
     * Posts to Get/m/ajax.aspx instead of Get.aspx.
     */
    @POST("{Get}/m/ajax.aspx")
    Call<String> getString(@Path("Get") String Get, @QueryMap Map<String, String> options);

    @POST("{Get}.aspx")
    Call<String> getDatasCall(@Path("Get") String Get, @QueryMap Map<String, String> options);

    @POST("{Get}.aspx")
    Flowable<BaseData<Main>> getJobData(@Path("Get") String Get, @QueryMap Map<String, String> options);

    /**
     * The full Url argument replaces any relative path; the multipart body is sent unchanged and
     * the raw response body comes back.
     */
    @POST
    Flowable<ResponseBody> uploadFile(@Url String Url, @Body MultipartBody body);

}
