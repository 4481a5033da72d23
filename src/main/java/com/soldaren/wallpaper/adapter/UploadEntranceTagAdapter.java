/*
 * Shows the user's upload tags as selectable, draggable chips in a grid, with a final footer tile
 * that reads "more" while collapsed and "add" once expanded. When collapsed, only spanCount*2
 * positions are laid out, with the last one taken by the footer; tapping "more" expands the grid
 * to show every tag. Starting a drag turns on delete mode, which redraws only the delete icons
 * through a payload. Reordering, adding and deleting each save the whole list through the data
 * manager. Up to three tags can be selected into a sorted set, and the listener is told of each
 * change. spanCount is read in onAttachedToRecyclerView, so counts depend on the adapter being
 * attached first.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.GridItemTouchHelperCallback;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UploadEntranceTagAdapter
		extends GridItemTouchHelperCallback.GridDragableRecyclerViewAdapter<ViewHolder, String> {
	/**
	 * Payload for a rebind that only toggles delete icons and skips the full tag bind.
	 */
	public static final String PAYLOADS_UPDATE_DELETE_VIEW = "payloads_update_delete_view";

	private Activity activity;
	/**
	 * Column count read from the GridLayoutManager; it stays 0 otherwise, and then any non-empty
	 * list counts as collapsed and getItemCount returns 0.
	 */
	private int spanCount;
	/**
	 * Only the "more" tile sets this, and only to true.
	 */
	private boolean expanded;
	/**
	 * The current footer view, hidden while dragging.
	 */
	private View footerView;
	private boolean deleteMode;
	private static final int TYPE_MORE = 1;
	private static final int TYPE_ADD = 2;
	private static final int TYPE_TAG = 3;

	private static final int MAX_SELECT_COUNT = 3;

	/**
	 * A TreeSet keeps the selection unique and in string order.
	 */
	private Set<String> selectedTags;
	private OnTagSelectStatusChangedListener selectListener;
	private CenterPopupWindow popupWindow = null;
	/**
	 * Set when a swap happens during the current drag, so drag end saves only if the order
	 * changed.
	 */
	private boolean tagMoved = false;

	public UploadEntranceTagAdapter(Activity activity, List<String> data) {
		super(data);
		this.activity = activity;
		selectedTags = new TreeSet<>();
		expanded = false;
		deleteMode = false;
		tagMoved = false;
	}

	public void destory() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public void exitDeleteView() {
		if (!deleteMode) {
			return;
		}
		deleteMode = false;
		notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_DELETE_VIEW);
	}

	@Override
	public int getItemCount() {
		// With spanCount 4 and 10 tags while collapsed, 8 positions show tags 0–6 plus "more";
		// once expanded, 11 positions show all 10 tags plus "add".
		if (isCollapsed()) {
			return spanCount * 2;
		} else {
			return mData.size() + 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getItemCount() - 1) {
			if (isCollapsed()) {
				return TYPE_MORE;
			} else {
				return TYPE_ADD;
			}
		} else {
			return TYPE_TAG;
		}
	}

	public Set<String> getSelectTags() {
		// Returns the adapter's own set, so a caller's changes alter the selection.
		return selectedTags;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
		if (mLayoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
		}
	}

	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
		super.onItemDragEnd(viewHolder);
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}
		// Clears the pressed state that drag start set.
		viewHolder.itemView.setPressed(false);
		if (tagMoved) {
			saveUploadTags();
		}
	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		int itemCount = getItemCount();
		// A swap involving the footer is refused and does not count as a move.
		if (source.getLayoutPosition() == itemCount - 1
				|| target.getLayoutPosition() == itemCount - 1) {
			return;
		} else {
			tagMoved = true;
			super.onItemDragMoving(source, target);
		}
	}

	@Override
	public void onItemDragStart(RecyclerView.ViewHolder holder) {
		super.onItemDragStart(holder);
		tagMoved = false;
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}

		holder.itemView.setPressed(true);

		// 启动震动
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Short 15 ms buzz to confirm the drag started.
			vibrator.vibrate(15);
		}

		// Only the first drag switches delete mode on; exitDeleteView is the only way out.
		if (!deleteMode) {
			deleteMode = true;
			notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_DELETE_VIEW);
		}
	}

	public void setOnTagSelectListener(OnTagSelectStatusChangedListener listener) {
		selectListener = listener;
	}

	private void showAddTagDialog() {
		// A new popup is built on each call and kept in the field, so the buttons and destory()
		// can dismiss it.
		popupWindow = new CenterPopupWindow.Builder(activity).build();

		View popupView = View.inflate(activity, R.layout.wallpaperdd_popup_upload_entrance_tag, null);
		// The popup is 7/9 of the screen width, e.g. 1080 px gives 840.
		popupView.setLayoutParams(new ViewGroup.LayoutParams((int) (ScreenUtil.getScreenWidth()
				* 7.0F / 9.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		final EditText tagEdit = (EditText) popupView.findViewById(R.id.tag_et);
		popupView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newTag = tagEdit.getText().toString();
				// Rejects input that is blank after trimming, contains "|", or matches an existing
				// tag ignoring case, each with a toast.
				if (newTag.trim().length() == 0) {
					ToastUtil.showShort("您还没有输入标签哦");
					return;
				}
				if (newTag.trim().contains("|")) {
					ToastUtil.showShort("标签不能包含\"|\"哦");
					return;
				}
				if (mData != null) {
					for (String tag : mData) {
						if (StringUtils.equalsIgnoreCase(tag.trim(), newTag.trim())) {
							ToastUtil.showShort("该标签已经存在");
							return;
						}
					}
				}

				// The trimmed tag goes to the front and is saved at once; it is auto-selected only
				// while fewer than three tags are selected.
				mData.add(0, newTag.trim());
				saveUploadTags();
				if (selectedTags.size() < MAX_SELECT_COUNT) {
					selectedTags.add(mData.get(0));
					if (selectListener != null) {
						selectListener.onTagSelectStatusChanged();
					}
				}
				notifyItemInserted(0);
				// onBindViewHolder returns early for this payload, so the notification leaves the
				// bound views as they are.
				notifyItemRangeChanged(0, getItemCount(), "payloads_update_decoration");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow.setContentView(popupView);

		// However the popup closes, the soft keyboard is closed too.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.closeSoftKeyboard(activity);
			}
		});
		popupWindow.show();
		CommonUtils.showSoftKeyboard(tagEdit, activity);
	}

	private void saveUploadTags() {
		// Saves the whole list in its current order after each add, delete or reordering drag.
		AppDepend.Ins.provideDataManager().setUploadTags(mData);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		int layoutId = R.layout.wallpaperdd_item_upload_entrance_tag;
		if (viewType == TYPE_MORE) {
			layoutId = R.layout.wallpaperdd_item_upload_entrance_tag_more;
			holder = ViewHolder.createViewHolder(activity, parent, layoutId);
		} else if (viewType == TYPE_ADD) {
			layoutId = R.layout.wallpaperdd_item_upload_entrance_tag_add;
			holder = ViewHolder.createViewHolder(activity, parent, layoutId);
		} else {
			holder = ViewHolder.createViewHolder(activity, parent, layoutId);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int pos, List<Object> payloads) {
		// Only the first payload is inspected. The decoration payload does nothing, the
		// delete-view payload toggles icons on tag positions only, and anything else falls through
		// to the superclass.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
				&& payloads.get(0).toString().equalsIgnoreCase("payloads_update_decoration")) {
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
				&& payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_UPDATE_DELETE_VIEW)) {
			if (getItemViewType(pos) == TYPE_TAG) {
				if (deleteMode) {
					holder.setVisible(R.id.delete_iv, true);
					holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The position is read at click time, because inserts and removals
							// shift positions after binding.
							confirmDelete(holder.getLayoutPosition());
						}
					});
				} else {
					holder.setVisible(R.id.delete_iv, false);
				}
			}
			return;
		} else {
			super.onBindViewHolder(holder, pos, payloads);
		}
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_MORE) {
			holder.setOnClickListener(R.id.more_tv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.closeSoftKeyboard(activity);
					setExpanded(true);
				}
			});
			// The footer view is captured on bind so that drags can hide it.
			footerView = holder.getConvertView();
		} else if (getItemViewType(position) == TYPE_ADD) {
			holder.setOnClickListener(R.id.add_tv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ignores rapid repeat taps so that only one add dialog opens.
					if (CommonUtils.isFastClick()) {
						return;
					}
					CommonUtils.closeSoftKeyboard(activity);
					showAddTagDialog();
				}
			});
			footerView = holder.getConvertView();
		} else {
			final String tagName = mData.get(position);
			holder.setText(R.id.name_tv, tagName).setOnClickListener(R.id.name_tv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Selection is tracked by the view's selected state and the set together; a
					// fourth pick is refused with a toast.
					if (view.isSelected()) {
						view.setSelected(false);
						selectedTags.remove(tagName);
					} else {
						if (selectedTags.size() >= MAX_SELECT_COUNT) {
							ToastUtil.showShort("最多选择" + MAX_SELECT_COUNT + "个标签");
							return;
						}
						view.setSelected(true);
						selectedTags.add(tagName);
					}
					if (selectListener != null) {
						selectListener.onTagSelectStatusChanged();
					}
				}
			});
			// Restores the selected state from the set, because recycled views keep the state of
			// their earlier tag.
			holder.getView(R.id.name_tv).setSelected(selectedTags.contains(tagName));

			if (deleteMode) {
				holder.setVisible(R.id.delete_iv, true);
				holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						confirmDelete(holder.getLayoutPosition());
					}
				});
			} else {
				holder.setVisible(R.id.delete_iv, false);
			}
		}
	}

	private void setExpanded(boolean expanded) {
		if (this.expanded == expanded) {
			return;
		}
		this.expanded = expanded;
		notifyDataSetChanged();
	}

	private boolean isCollapsed() {
		// With spanCount 4, 9 tags are collapsed and 8 are not.
		return !expanded && mData.size() > spanCount * 2;
	}

	private void confirmDelete(final int position) {
		// Ignores a position that is now outside the list.
		if (mData == null || mData.size() <= position) {
			return;
		}
		new DDAlertDialog.Builder(activity).setMessage("确定删除标签\"" + mData.get(position) + "\"么？")
				.setLeftButton("确定", new DDAlertDialog.OnClickListener() {
					@Override
					public void onClick(DDAlertDialog dialog) {
						// Drops the tag from the selection first, so the listener sees the updated
						// set.
						if (selectedTags != null && selectedTags.contains(mData.get(position))) {
							selectedTags.remove(mData.get(position));
							if (selectListener != null) {
								selectListener.onTagSelectStatusChanged();
							}
						}
						// Collapse state is read before removal because removing a tag can end it:
						// with spanCount 4, 9 tags show 8 positions, and deleting one leaves 8
						// tags, expanded to 9 positions, which a single remove notification cannot
						// describe.
						boolean wasCollapsed = isCollapsed();
						mData.remove(position);
						saveUploadTags();
						if (wasCollapsed) {
							notifyDataSetChanged();
						} else {
							notifyItemRemoved(position);
						}
						dialog.dismiss();
					}
				}).setRightButton("取消", null).show();
	}

	public interface OnTagSelectStatusChangedListener {
		void onTagSelectStatusChanged();
	}
}
