package com.belrolia.mengliao.meinfo.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrolia.mengliao.meinfo.model.Gift;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Response;

public abstract class ListGiftCallback extends Callback<List<Gift>>{
    @Override
    public List<Gift> parseNetworkResponse(Response response,int id) throws Exception {
        String tempString = response.body().string();
        Gson gson = new Gson();
        // The TypeToken gives Gson the element type, so the elements are Gift
        // instances.
        return gson.fromJson(tempString, new TypeToken<List<Gift>>(){}.getType());
    }
}
