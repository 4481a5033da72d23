/*
 * Full-screen popup that offers two photo-source buttons and a cancel button, reports the choice
 * through a SelectCallBack and then dismisses itself. BasePopupWindow receives the activity and
 * the title. initViews inflates the layout into mRootView and configures the window. initEvents
 * looks up its click targets in mRootView, so it needs initViews to have run first. onClick sends
 * the two source buttons to the callback, while cancel and a tap on the background layout only
 * dismiss.
 */
package com.belrolia.mengliao.im.popwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.base.BasePopupWindow;

/**
 * 选择照片弹窗
 */
public class SelectPhotoPopWindow extends BasePopupWindow implements View.OnClickListener{

    /**
     * Set through setSelectCallBack. Both source buttons call it unchecked, so it must be set
     * before the popup is shown.
     */
    private SelectCallBack selectCallBack;

    private TextView photopickerText;
    private View mRootView;

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    public SelectPhotoPopWindow(Activity context, String title) {

        super(context, title);
    }

    @Override
    public void initViews() {

        // mContext and title are inherited from BasePopupWindow. title is the string given to the
        // constructor.
        LayoutInflater inflater = (LayoutInflater)mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        mRootView = inflater.inflate(R.layout.popwindow_select_photo, null);

        setContentView(mRootView);

        photopickerText = (TextView) mRootView.findViewById(R.id.photopicker_bigimage_text);
        photopickerText.setText(title);

        // Matching the parent in both directions makes the window cover the screen, so taps
        // anywhere on popwindow_background_layout reach onClick and dismiss it.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);


        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        // The popup has a background drawable as well as outside touch enabled. Android's
        // PopupWindow, on older releases, only dismisses on an outside touch when a background is
        // present.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));

        // flush the pop
        update();

        // 设置内容View可获取焦点
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);


    }

    @Override
    public void initEvents() {

        mRootView.findViewById(R.id.photopicker_photo_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_picture_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // popwindow_edit_layout gets this listener but has no case in onClick. A tap on it is
        // therefore consumed and does nothing, instead of reaching the background layout and
        // dismissing the popup.
        mRootView.findViewById(R.id.popwindow_edit_layout).setOnClickListener(this);


    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.photopicker_cancel_btn:
                this.dismiss();
                break;

            // Note the mapping: photopicker_photo_btn calls takePictures, and
            // photopicker_picture_btn calls takePhoto. Keep both sides in step when changing
            // either one.
            case R.id.photopicker_photo_btn:

                selectCallBack.takePictures();
                this.dismiss();

                break;

            case R.id.photopicker_picture_btn:

                selectCallBack.takePhoto();
                this.dismiss();
                break;

            case R.id.popwindow_background_layout:

                this.dismiss();
                break;

        }

    }

    /**
     * The caller implements this interface. Each method runs just before the popup dismisses
     * itself.
     */
    public interface SelectCallBack{

        public void takePhoto();
        public void takePictures();

    }
}
