/*
 * Turns plain text into spannable text where each recognised slash-prefixed emoticon code is drawn
 * as a small image read from the app's assets. One lazily created instance compiles a single
 * alternation pattern from the code table. addEmojiSpans scans the text with it and, for each
 * match, looks the code up in EmoticonUtil.emoticonData to choose the PNG to decode.
 */
package com.belrolia.mengliao.timchat.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.commonUtils.ImageUtil;
import com.belrolia.mengliao.commonUtils.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析类
 */
public class EmojiParser {
    private static EmojiParser sInstance;

    public static EmojiParser getInstance() {
        // Created on the first call and reused afterwards, so the pattern is compiled only once.
        if (sInstance == null) {
            sInstance = new EmojiParser();
        }
        return sInstance;
    }

    private EmojiParser() {
    }

    /**
     * Regex alternation tries these codes left to right, so where two codes match at the same
     * position, the one listed first wins.
     */
    public static final String[] mEmojiTexts = new String[]{
            "/回头", "/快哭了", "/发怒", "/手枪", "/风车", "/凋谢", "/炸弹", "/邮件", "/憨笑", "/握手", "/惊讶", "/嘘",
            "/爱心", "/发抖", "/胜利", "/阴险", "/尴尬", "/坏笑", "/跳绳", "/傲慢", "/瓢虫", "/礼物", "/微笑",
            "/饥饿", "/疑问", "/玫瑰", "/白眼", "/刀", "/偷笑", "/差劲", "/咖啡", "/右太极", "/色", "/西瓜",
            "/奋斗", "/喝奶", "/街舞", "/熊猫", "/药", "/篮球", "/委屈", "/右哼哼", "/激动", "/抓狂", "/飞吻",
            "/爱情", "/下面", "/车厢", "/抠鼻", "/沙发", "/下雨", "/开车", "/太阳", "/闪电", "/困", "/乒乓",
            "/右车头", "/呲牙", "/拳头", "/多云", "/棒棒糖", "/打伞", "/擦汗", "/闭嘴", "/饭", "/灯笼",
            "/亲亲", "/猪头", "/购物", "/糗大了", "/左太极", "/弱", "/拥抱", "/得意", "/帅", "/NO", "/祈祷",
            "/钞票", "/调皮", "/勾引", "/左哼哼", "/钻戒", "/OK", "/大哭", "/蛋糕", "/彩球", "/骷髅", "/挥手",
            "/敲打", "/哈欠", "/流汗", "/磕头", "/左车头", "/月亮", "/发财", "/心碎", "/强", "/爱你", "/抱拳",
            "/献吻", "/灯泡", "/惊恐", "/飞机", "/发呆", "/害羞", "/示爱", "/吐", "/大兵", "/青蛙", "/啤酒",
            "/鼓掌", "/撇嘴", "/吓", "/可爱", "/纸巾", "/可怜", "/衰", "/睡", "/转圈", "/菜刀", "/折磨",
            "/跳跳", "/酷", "/再见", "/鞭炮", "/香蕉", "/冷汗", "/流泪", "/晕", "/难过", "/双喜", "/喝彩",
            "/鄙视", "/咒骂", "/K歌", "/怄火", "/闹钟", "/便便", "/足球"
    };

    private final Pattern mPattern = buildPattern();

    private Pattern buildPattern() {
        final StringBuilder patternBuilder = new StringBuilder(mEmojiTexts.length * 5);
        patternBuilder.append('(');
        for (int i = 0; i < mEmojiTexts.length; i++) {
            // Quoting makes each code match literally, so characters such as "/" or "OK" are never
            // read as regex syntax.
            patternBuilder.append(Pattern.quote(mEmojiTexts[i]));
            patternBuilder.append('|');
            patternBuilder.append(Pattern.quote(mEmojiTexts[i]));
            patternBuilder.append('|');
        }
        // Swaps the trailing '|' for ')', e.g. {"/OK","/NO"} gives
        // "(\Q/OK\E|\Q/OK\E|\Q/NO\E|\Q/NO\E)".
        patternBuilder.replace(patternBuilder.length() - 1, patternBuilder.length(), ")");
        return Pattern.compile(patternBuilder.toString());
    }

    public CharSequence addEmojiSpans(CharSequence text, Context mContext) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Matches are found in the original text, and spans go at the same offsets in the builder,
        // which holds the same characters.
        final Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            List<String> mEmojiTextList = Arrays.asList(EmoticonUtil.emoticonData);
            final AssetManager am = mContext.getAssets();
            InputStream inputStream = null;
            try {
                // Asset files are numbered from 1, so the code at list index 0 loads
                // emoticon/1.png, and a code absent from the list gives -1 and opens
                // emoticon/0.png.
                inputStream = am.open(String.format("emoticon/%d.png", mEmojiTextList.indexOf(matcher.group()) + 1));
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Scaled to an 18dp square so the icon sits at roughly text height.
                bitmap = ImageUtil.resizeImage(bitmap, UiUtils.dipToPx(18), UiUtils.dipToPx(18));
                builder.setSpan(
                        new ImageSpan(mContext, bitmap),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                inputStream.close();
            } catch (IOException e) {
                // If the asset cannot be opened, that match stays as plain text and the scan goes
                // on to the next one.
                ThrowableExtension.printStackTrace(e);
            }
        }

        return builder;
    }

}
