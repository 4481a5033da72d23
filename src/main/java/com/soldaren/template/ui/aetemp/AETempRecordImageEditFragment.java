/*
 * Displays one range (page) of an AE template config as editable image and text elements, and
 * writes user edits back onto that config's Element objects. onCreate reads the arguments, pairs
 * each range element with the config element of the same eid into ElementSize wrappers, and fills
 * in default image paths. onCreateView hands those wrappers to an AERangeElementLayout, whose
 * click listeners open a picture popup or a text popup that update the clicked Element.
 * setSelectPage starts or cancels the layout's border animation, and a selection made before the
 * view exists is applied when the view is built.
 */
package com.soldaren.template.ui.aetemp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.video_template.config.ISelectPicPopupWindow;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.template.App;
import com.soldaren.template.model.AEConfigData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：手机图模板编辑页
 */
public class AETempRecordImageEditFragment extends BaseFragment {
	/**
	 * Argument keys written by newInstance and read back in onCreate; both sides must use the same
	 * keys.
	 */
	private static final String AE_TYPE_KEY = "key_ae_type";
	private static final String AE_PATH_KEY = "key_ae_path";
	private static final String INDEX_KEY = "key_index";
	private static final String CONFIG_DATA_KEY = "key_config_data";
	
	private int aeType;
	private List<AERangeElementLayout.ElementSize> elementWraps;
	private List<AEConfigData.Range.RangeElement> rangeElements;
	private AEConfigData configData;
	private AERangeElementLayout elementLayout;
	private ISelectPicPopupWindow imagePopup;
	private SelectTextPopupWindow textPopup;
	
	/**
	 * Can be set before the view exists; onCreateView checks it and starts the animation later.
	 */
	private boolean selectedPage;
	
	
	/**
	 * index picks the range of configData this page edits; onCreate looks it up in getRanges(), so
	 * it must be a valid position there.
	 */
	public static AETempRecordImageEditFragment newInstance(String aePath, int aeType, int index,
	                                                        AEConfigData configData) {
		Bundle b = new Bundle();
		b.putString(AE_PATH_KEY, aePath);
		b.putInt(AE_TYPE_KEY, aeType);
		b.putInt(INDEX_KEY, index);
		b.putParcelable(CONFIG_DATA_KEY, configData);
		AETempRecordImageEditFragment fragment = new AETempRecordImageEditFragment();
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the most recently created picture popup receives the result, because each image
		// click replaces the field.
		if (imagePopup != null) {
			imagePopup.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String aePath = getArguments().getString(AE_PATH_KEY);
		aeType = getArguments().getInt(AE_TYPE_KEY);
		int index = getArguments().getInt(INDEX_KEY);
		configData = getArguments().getParcelable(CONFIG_DATA_KEY);
		// An index outside the ranges list throws here.
		rangeElements = configData.getRanges().get(index).getRangeElements();
		elementWraps = new ArrayList<>();
		// For each non-null range element, the first config element with an equal eid is wrapped
		// with the range's x/y. A null or unmatched eid adds nothing, so elementWraps can be
		// shorter than rangeElements but keeps their order. For example, range eids [a, z, b] with
		// elements [a, b] give wraps for a and b.
		for (AEConfigData.Range.RangeElement rangeElement :
				rangeElements) {
			if (rangeElement == null) {
				continue;
			}
			// 根据ID查找elementWrap
			for (AEConfigData.Element element :
					configData.getElements()) {
				if (element == null) {
					continue;
				}
				if (rangeElement.getEid() != null && rangeElement.getEid().equals(element.getEid())) {
					AERangeElementLayout.ElementSize elementWrap = new AERangeElementLayout.ElementSize(rangeElement.getX(),
							rangeElement.getY(),
							element
					);
					elementWraps.add(elementWrap);
					break;
				}
			}
		}
		// Only image elements with no path yet and a non-empty imageName get the default path
		// aePath/imageName; a path that is already set is kept.
		for (AERangeElementLayout.ElementSize wrap : elementWraps) {
			AEConfigData.Element element = wrap.element;
			if (element.getType() == AEConfigData.Element.TYPE_IMAGE) {
				if (element.getImagePath() == null) {
					if (!StringUtil.isEmpty(element.getImageName())) {
						File file = new File(aePath, element.getImageName());
						element.setImagePath(file.toString());
					}
				}
			}
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		elementLayout = new AERangeElementLayout(mActivity);
		elementLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
				.LayoutParams.MATCH_PARENT));
		// The record size from the config's w/h is set before any element is added to the layout.
		elementLayout.setRecordSize(configData.getW(), configData.getH());
		elementLayout.setAEVersion(aeType);
		for (AERangeElementLayout.ElementSize elementWrap : elementWraps) {
			elementLayout.addElementWrap(elementWrap);
		}
		elementLayout.setOnImageClickListener(new ImageClickHandler());
		elementLayout.setOnTextClickListener(new TextClickHandler());
		if (selectedPage) {
			// The 500 ms delayed start checks the selection and the layout again, because the page
			// may have been deselected or its view destroyed in the meantime.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (selectedPage && elementLayout != null) {
					elementLayout.startBorderAnim();
				}
			}, 500);
		}
		return elementLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference makes setSelectPage and the delayed runnable skip the destroyed
		// view.
		if (elementLayout != null) {
			elementLayout = null;
		}
		// A popup is dismissed and cleared only if it is showing; a hidden popup stays referenced.
		if (imagePopup != null && imagePopup.isShowing()) {
			imagePopup.dismiss();
			imagePopup = null;
		}
		if (textPopup != null && textPopup.isShowing()) {
			textPopup.dismiss();
			textPopup = null;
		}
	}
	
	public void setSelectPage(boolean selectedPage) {
		// Repeated calls with the same value do nothing; a new value is stored even when there is
		// no view yet.
		if (this.selectedPage == selectedPage) {
			return;
		}
		this.selectedPage = selectedPage;
		if (elementLayout == null) {
			return;
		}
		if (this.selectedPage) {
			elementLayout.startBorderAnim();
		} else {
			elementLayout.cancelBorderAnim();
		}
	}
	
	private class ImageClickHandler extends AERangeElementLayout.OnImageClickListener {
		@Override
		public void onImageClick(AEConfigData.Element element) {
			if (element == null) {
				return;
			}
			
			// A new popup is created on every click, with this fragment as owner so that its
			// results come back through onActivityResult.
			imagePopup = App.getConfig().config().createSelectPicPopupWindow(AETempRecordImageEditFragment.this);
			imagePopup.setUseOwnerAlubm(true);
			imagePopup.setNeedCrop(false);
			imagePopup.setOnSelectListener(new ISelectPicPopupWindow.OnSelectListener() {
				@Override
				public void onSelectFinish(Uri uri, String path) {
					// The path is stored on the same Element object held by elementWraps, and then
					// the displayed image is refreshed.
					element.setImagePath(path);
					updateImage(path, element);
				}
				
				@Override
				public void onSelectFailed(int errId) {
					
				}
			});
			imagePopup.show();
		}
	}
	private class TextClickHandler extends AERangeElementLayout.OnTextClickListener {
		@Override
		public void onTextClick(AEConfigData.Element element) {
			if (element == null) {
				return;
			}
			// The popup is prefilled with the element's current text, allows several lines up to
			// 100 characters, and writes every change to the element as it happens.
			textPopup = new SelectTextPopupWindow.Builder(mActivity)
					.setText(element.getText())
					.setHint("输入文字吧").setMaxLength(100)
					.setSingleLine(false)
					.setOnTextChangedListener((popupWindow, text) -> {
						element.setText(text);
						updateText(text);
					})
					.build();
			textPopup.show();
		}
	}
}
