/*
 * A chat input bar with a text field, a send button, an emoticon button and a paged emoticon grid.
 * It keeps one of three input modes, and updateView always undoes the current mode (hiding the
 * keyboard or the panel) before entering the new one. Emoticon pages are built lazily the first
 * time EMOTICON mode is entered, then reused. Typing enables or disables the send button, and send
 * clicks are forwarded to the LiveChatView given through setChatView.
 */
package com.belrolia.mengliao.im.ui.widgit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.ImageUtil;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.im.interfaces.LiveChatView;
import com.belrolia.mengliao.timchat.adapters.EmoticonAdapter;
import com.belrolia.mengliao.timchat.model.Emoticon;
import com.belrolia.mengliao.timchat.ui.widgets.ChatInput;
import com.belrolia.mengliao.timchat.ui.widgets.CircleIndicator;
import com.belrolia.mengliao.timchat.utils.EmoticonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLiveInput extends RelativeLayout implements TextWatcher, View.OnClickListener {
    private static final String TAG = "ChatLiveInput";

    private LinearLayout textPanel;
    private ImageButton btnSend;
    private ImageButton btnEmotion;
    private EditText editText;
    private LinearLayout emoticonPanel;
    private ViewPager emoticonVp;
    private CircleIndicator circleIndicator;

    /**
     * True when the field holds at least one character; it drives whether the send button is
     * enabled, not whether it is visible.
     */
    private boolean isSendVisible;
    /**
     * Set by prepareEmoticon once the pages exist, so later switches into EMOTICON mode skip
     * rebuilding them.
     */
    private boolean isEmoticonReady;
    private LiveChatView liveChatView;


    public enum InputMode {TEXT, EMOTICON, NONE}

    /**
     * Starts at NONE, so the first switch to another mode finds nothing to undo in
     * leavingCurrentState.
     */
    private InputMode inputMode = InputMode.NONE;


    /**
     * This constructor inflates no layout and runs no initView, so every view field stays null.
     */
    public ChatLiveInput(Context context) {
        super(context);
    }

    public ChatLiveInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_live_input, this);

        initView();
    }

    private void initView() {
        textPanel = (LinearLayout) findViewById(R.id.text_panel);

        btnSend = (ImageButton) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        btnEmotion = (ImageButton) findViewById(R.id.btnEmoticon);
        btnEmotion.setOnClickListener(this);

        // isSendVisible still holds its default false here, so the send button starts disabled.
        setSendBtn();


        editText = (EditText) findViewById(R.id.input);
        editText.addTextChangedListener(this);
        // Focusing the field, for example by tapping it, switches to TEXT mode, which closes the
        // emoticon panel if it is open.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateView(InputMode.TEXT);
                }
            }
        });


        isSendVisible = editText.getText().length() != 0;


        emoticonPanel = (LinearLayout) findViewById(R.id.emoticonPanel);

        emoticonVp = (ViewPager) findViewById(R.id.emoticon_vp);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);


    }

    /**
     * Enabled state mirrors isSendVisible, so callers update the flag before calling this.
     */
    private void setSendBtn() {
        if (isSendVisible) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }
    }

    /**
     * A request for the current mode does nothing, so the keyboard is not re-shown.
     * leavingCurrentState reads the old inputMode, so it must run before the field is reassigned.
     */
    private void updateView(InputMode mode) {
        if (mode != inputMode) {
            leavingCurrentState();

            inputMode = mode;

            switch (mode) {
                case TEXT:
                    // The keyboard is requested only if the field actually took focus.
                    if (editText.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                    break;

                case EMOTICON:
                    if (!isEmoticonReady) {
                        prepareEmoticon();
                    }
                    emoticonPanel.setVisibility(View.VISIBLE);
                    break;

                case NONE:
                    break;
            }
        }
    }

    /**
     * Undoes the current mode: hides the soft keyboard or the emoticon panel.
     */
    private void leavingCurrentState() {
        switch (this.inputMode) {
            case TEXT:
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
                break;

            case EMOTICON:
                emoticonPanel.setVisibility(View.GONE);
                break;

            case NONE:
                break;
        }
    }

    /**
     * Builds one RecyclerView page per 21 entries of EmoticonUtil.emoticonData and wires them into
     * the ViewPager and indicator. Each Emoticon gets a 1-based index, while its name comes from
     * the 0-based array slot, so index 1 pairs with emoticonData[0].
     */
    private void prepareEmoticon() {
        if (emoticonPanel == null) {
            return;
        }

        final int countEmoticon = EmoticonUtil.emoticonData.length;
        int pageCount;

        List<Emoticon> listEmoticon = new ArrayList<>();
        for (int i = 1; i <= countEmoticon; i++) {
            Emoticon emoticon = new Emoticon();
            emoticon.setIndex(i);
            emoticon.setName(EmoticonUtil.emoticonData[i - 1]);
            listEmoticon.add(emoticon);
        }

        // 21 emoticons per page, shown in a 7-column grid
        if (countEmoticon % 21 == 0) {
            pageCount = countEmoticon / 21;
        } else {
            // Ceiling division: 50 emoticons give 50 / 21 = 2 full pages plus one partial page, 3
            // in all.
            pageCount = countEmoticon / 21 + 1;
        }
        final List<View> recyclerViewList = new ArrayList<>();
        for (int index = 0; index < pageCount; index++) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            EmoticonAdapter emoticonAdapter = new EmoticonAdapter(getContext());
            // Each tap appends the emoticon's name to the field as text, with an 18dp image span
            // covering its whole length. The field therefore holds the name while showing the
            // picture.
            emoticonAdapter.setOnItemClickListener(new ChatInput.OnItemClickListener() {
                @Override
                public void onItemClick(Emoticon emoticon, Bitmap bm) {
                    SpannableString span = new SpannableString(emoticon.getName());
                    bm = ImageUtil.resizeImage(bm, UiUtils.dipToPx(18), UiUtils.dipToPx(18));
                    span.setSpan(new ImageSpan(getContext(), bm), 0, emoticon.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.append(span);
                }
            });
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(emoticonAdapter);
            // Only the last page can be partial. With 50 emoticons, page 2 takes subList(42, 50),
            // 8 items. When the count divides by 21 exactly, every page takes 21.
            if (index == pageCount - 1 && countEmoticon % 21 != 0) {
                emoticonAdapter.setmListEmoticon(listEmoticon.subList(index * 21, index * 21 + (countEmoticon % 21)));
            } else {
                emoticonAdapter.setmListEmoticon(listEmoticon.subList(index * 21, index * 21 + 21));
            }
            recyclerViewList.add(recyclerView);
        }

        // All pages are built up front and kept in recyclerViewList. instantiateItem adds the
        // prebuilt view and returns that same view as the key, which isViewFromObject then matches
        // by identity.
        emoticonVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return recyclerViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(recyclerViewList.get(position));
                return recyclerViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // Bound after the adapter is set, so the indicator sees the final page count.
        circleIndicator.setViewPager(emoticonVp);


        isEmoticonReady = true;
    }

    public void setChatView(LiveChatView liveChatView) {
        this.liveChatView = liveChatView;
    }

    /**
     * The send button calls liveChatView.sendText(), so setChatView must have been called first.
     * The emoticon button toggles: from EMOTICON it goes to TEXT, and from TEXT or NONE it goes to
     * EMOTICON.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {

            liveChatView.sendText();
        }
        if (id == R.id.btnEmoticon) {
            updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null or empty sequence disables sending; any character enables it.
        isSendVisible = s != null && s.length() > 0;
        setSendBtn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }


    /**
     * Public entry to updateView; passing NONE hides whichever of the keyboard or the emoticon
     * panel is showing.
     */
    public void setInputMode(InputMode inputMode) {
        updateView(inputMode);
    }
}
