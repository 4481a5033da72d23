package contentserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bind phone requests of the wallpaper API (part of the content server replacement). Their para is a JSON
 * object encrypted by the app's com.soldaren.common.utils.AESUtil (AES/ECB/PKCS5Padding, Base64), read here with
 * the key that class holds. verify {phone, code} stands for the text message that carries the app's code to the
 * phone: the phone is kept as sent a code while the server runs. report_phone {phone, utoken, suid} binds a phone
 * that was sent a code to the logged-in user.
 */
final class PhoneBinding {

    private final Map<String, String> codes = new ConcurrentHashMap<>();

    ContentServer.Response verify(String para) {
        JsonObject o = read(para);
        if (o == null || !o.has("phone") || !o.has("code")) {
            return WallpaperService.json(1, "发送短信失败", null);
        }
        String phone = o.get("phone").getAsString();
        String code = o.get("code").getAsString();
        if (!phone.matches("1\\d{10}") || !code.matches("\\d{6}")) {
            return WallpaperService.json(1, "手机号或验证码有误", null);
        }
        codes.put(phone, code);
        return WallpaperService.json(0, "", null);
    }

    ContentServer.Response bind(String para, Map<String, JsonObject> users) {
        JsonObject o = read(para);
        if (o == null || !o.has("phone") || !o.has("suid") || !o.has("utoken")) {
            return WallpaperService.json(1, "绑定手机失败", null);
        }
        JsonObject user = users.get(o.get("suid").getAsString());
        if (user == null || !user.get("utoken").getAsString().equals(o.get("utoken").getAsString())) {
            return WallpaperService.json(1, "还没有登录哦", null);
        }
        String phone = o.get("phone").getAsString();
        if (!codes.containsKey(phone)) {
            return WallpaperService.json(1, "请先获取验证码", null);
        }
        synchronized (user) {
            user.addProperty("phone", phone);
        }
        return WallpaperService.json(0, "", null);
    }

    /** The JSON object that para holds, or null when it does not decrypt to one. */
    private static JsonObject read(String para) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(para));
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The key AESUtil holds (the app's class is on this JVM's class path). */
    private static byte[] key() throws ReflectiveOperationException {
        Field key = Class.forName("com.soldaren.common.utils.AESUtil").getDeclaredField("KEY");
        key.setAccessible(true);
        return (byte[]) key.get(null);
    }
}
