/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.net;

import java.util.HashMap;
import java.util.Map;

import cn.droidlover.xdroidmvp.log.XLog;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class XApi {
    private static final XApi instance = new XApi();
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    public static XApi getInstance() {
        return instance;
    }

    /** One Retrofit per base URL; log writes each request line to XLog. */
    public synchronized Retrofit getRetrofit(String baseUrl, boolean log) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            if (log) client.addInterceptor(chain -> {
                XLog.a(chain.request().toString());
                return chain.proceed(chain.request());
            });
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /** Turns any failure of the request into a NetError. */
    public static <T extends IModel> FlowableTransformer<T, T> getApiTransformer() {
        return upstream -> upstream.onErrorResumeNext((Throwable e) ->
                Flowable.error(e instanceof NetError ? e : new NetError(e)));
    }

    public static <T> FlowableTransformer<T, T> getScheduler() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
