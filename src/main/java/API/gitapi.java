package API;

import com.lanvelix.baizhuang.utils.Gitmodel;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface. Each method returns a Call that sends nothing until it is executed or
 * enqueued.
 */
public interface gitapi {

    /**
     * GET request for the verification code.
     *
     * @param phone
     * @return
     */
    @GET("code")
    Call<Gitmodel> getVerifyCode(@Query("phoneNum") String phone);
}
