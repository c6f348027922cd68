package com.zalnevex.app.ui.index;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnevex.app.TestApp;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Test helper: puts rows into the stand-in server through its own endpoints, as another user of the app would. */
public final class Seed {
    private Seed() { }

    public static JsonObject post(String path, String... kv) {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        Request r = new Request.Builder().url(TestApp.server().baseUrl() + "api/v1/" + path).post(b.build()).build();
        try {
            JsonObject o = JsonParser.parseString(new OkHttpClient().newCall(r).execute().body().string()).getAsJsonObject();
            if (o.get("code").getAsInt() != 0) throw new IllegalStateException(o.toString());
            return o;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user logged in on another device; returns the user id. */
    public static String user(String phone) {
        post("sms/getCode", "phone", phone);
        return post("user/login", "phoneNumber", phone, "vailteCode", TestApp.server().lastCode(phone))
                .getAsJsonObject("data").get("userId").getAsString();
    }

    /** A car of the given carIsNew (1 used, 9 finished); returns its id. */
    public static String car(String user, int type, String title) {
        return post("car/addcar", "userid", user, "carIsNew", "" + type, "carPrice", "12.5", "catTitle", title,
                "carBrand.id", "b1", "carModels.id", "m1", "cityName", "北京", "carImage", "img/c.png").get("data").getAsString();
    }

    public static void video(String user, String remarks, String brand, String model) {
        post("car/video/saveVideo", "userId", user, "remarks", remarks, "imageUrl", "img/v.png",
                "videoUrl", "video/" + remarks + ".mp4", "carBrandId", brand, "carModleId", model);
    }

    public static void want(String user, String brand) {
        post("cartype/adduserpost", "tUser.id", user, "wantCattype", brand, "effeccolor", "牵引车", "effecttel", "13700000000");
    }
}
