/*
 * Base callback for OkHttpUtils requests whose response body is a JSON array, which Gson turns
 * into a list of Money; subclasses supply the result handlers.
 */
package com.belrolia.mengliao.meinfo.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolia.mengliao.meinfo.model.Money;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public abstract class ListMoneyCallback extends Callback<List<Money>> {
    @Override
    public List<Money> parseNetworkResponse(Response response,int id) throws IOException {
        // string() reads the whole body, which can be consumed only once.
        String tempString = response.body().string();
        Gson gson = new Gson();
        // The element type is passed here, so the list holds Money objects.
        return gson.fromJson(tempString, new TypeToken<List<Money>>(){}.getType());
    }
}
