/*
 * Builds share payloads for albums, comments, pictures, videos, posts, games and emoji, and hands
 * them to ShareHelper; local files go through system sharing instead. Each content method first
 * fires a server log call and an analytics event. It then fills the title and body from remote
 * config templates or built-in fallback text, appends a source tag to the landing URL, and passes
 * an ActivityShareListener subclass. That listener broadcasts "event_share_success" with the type,
 * media and usually an id. On a storage-permission error it requests the permission and re-runs
 * the same method with the same arguments. initShare sets up ShareHelper with one of two
 * credential sets.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.share.EFileContentType;
import com.soldaren.common.share.LocalShare;
import com.soldaren.common.share.ShareException;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareListener;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 壁纸项目相关的的分享工具类
 */

public class WallpaperShareUtils {
	/**
	 * Bundle keys for the "event_share_success" event sent by every onResult below; the game share
	 * is the only one that sends no KEY_SHARE_ID.
	 */
	public static final String KEY_SHARE_MEDIA = "key_share_media";
	public static final String KEY_SHARE_ID = "key_share_id";
	public static final String KEY_SHARE_TYPE = "key_share_type";
	private static final String TAG = "WallpaperShareUtils";

	// 壁纸应用使用的ID
	private static final String QQ_WALLPAPER_APP_ID = "QQ_WALLPAPER_APP_ID_PLACEHOLDER";
	private static final String QQ_WALLPAPER_APP_KEY = "QQ_WALLPAPER_APP_KEY_PLACEHOLDER";
	private static final String WEIXIN_WALLPAPER_APP_ID = "WEIXIN_WALLPAPER_APP_ID_PLACEHOLDER";
	private static final String WEIXIN_WALLPAPER_APP_SECRET = "WEIXIN_WALLPAPER_APP_SECRET_PLACEHOLDER";

	// 其它应用使用的ID
	private static final String QQ_OTHER_APP_ID = "QQ_OTHER_APP_ID_PLACEHOLDER";
	private static final String QQ_OTHER_APP_KEY = "QQ_OTHER_APP_KEY_PLACEHOLDER";
	private static final String WEIXIN_OTHER_APP_ID = "WEIXIN_OTHER_APP_ID_PLACEHOLDER";
	private static final String WEIXIN_OTHER_APP_SECRET = "WEIXIN_OTHER_APP_SECRET_PLACEHOLDER";

	/**
	 * ShareHelper.init runs before the credentials are set; BaseApplicatoin.isWallpaperApp()
	 * decides whether the wallpaper pair or the other-app pair is applied to both share targets.
	 */
	public static void initShare(Context context) {
		ShareHelper.init(context);
		if (BaseApplicatoin.isWallpaperApp()) {
			ShareHelper.setQQZone(QQ_WALLPAPER_APP_ID, QQ_WALLPAPER_APP_KEY);
			ShareHelper.setWeixin(WEIXIN_WALLPAPER_APP_ID, WEIXIN_WALLPAPER_APP_SECRET);
		} else {
			ShareHelper.setQQZone(QQ_OTHER_APP_ID, QQ_OTHER_APP_KEY);
			ShareHelper.setWeixin(WEIXIN_OTHER_APP_ID, WEIXIN_OTHER_APP_SECRET);
		}
	}

	/**
	 * 分享图集到微信或者qq
	 *
	 * @param activity 当前的页面
	 * @param picPath 图集的预览图片
	 * @param albumName 图集名称
	 * @param albumId 图集ID
	 * @param picNum 图片张数
	 * @param shareMedia 分享的目标应用
	 */
	public static void shareAlbum(final Activity activity, final int userId, final String picPath, final String albumName,
	                              final int albumId, final int picNum, final ShareMedia shareMedia) {
		// The server log and analytics event fire before the share starts, so they count attempts;
		// a permission retry calls this method again and logs once more.
		AppDepend.Ins.provideDataManager().logAlbumShare(userId).enqueue(null);
		UmengEvent.logShare(EShareType.ALBUM.typeStr(), shareMedia.name());
		String titleTemplate, contentTemplate, name;
		titleTemplate = StatisticsHelper.getConfigParams(activity, "share_album_title");
		// For albumId 42 the path part is "/wpshare/album/index.php?id=42", and the src tag is
		// appended below.
		String url = "http://" + ServerConfig.getInstance().getConfig("share_domain") + "/wpshare/album/index.php?id=" + albumId;
		contentTemplate = StatisticsHelper.getConfigParams(activity, "share_album_content");
		// The src value depends on the same isWallpaperApp check used in initShare, so the landing
		// page can tell which app shared the link.
		if (BaseApplicatoin.isWallpaperApp()) {
			url = url + "&src=bzdd";
		} else {
			url = url + "&src=spzm";
		}

		// An empty title template falls back to the app name alone.
		if (StringUtils.isEmpty(titleTemplate)) {
			name = CommonUtils.getAppName();
		} else {
			// String.replace swaps every literal occurrence, so a template "$name$ ($count$)" with
			// albumName "Sea" and picNum 12 yields "Sea (12)"; a null albumName or picPath throws
			// here, but only when a template is set.
			name = titleTemplate.replace("$name$", albumName)
					.replace("$id$", String.valueOf(albumId))
					.replace("$picurl$", picPath)
					.replace("$targeturl$", url)
					.replace("$count$", String.valueOf(picNum));
		}

		String content;
		if (StringUtils.isEmpty(contentTemplate)) {
			// Fallback body built from the album name, picture count and app name.
			content = "高清套图“" + albumName + "”，全套" + picNum + "张。来自@" + CommonUtils.getAppName();
		} else {
			content = contentTemplate.replace("$name$", albumName)
					.replace("$id$", String.valueOf(albumId))
					.replace("$picurl$", picPath)
					.replace("$targeturl$", url)
					.replace("$count$", String.valueOf(picNum));
		}

		String myTitle = (shareMedia == ShareMedia.WEIXIN_CIRCLE ? content : name); // 微信朋友圈只用内容

		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia share_media) {
				final Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.ALBUM.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, share_media.name());
				bundle.putInt(KEY_SHARE_ID, albumId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}

			@Override
			protected void retryShare() {
				// Re-runs the whole method with the captured final arguments, rebuilding the texts
				// and URL from current config.
				shareAlbum(activity, userId, picPath, albumName, albumId, picNum, shareMedia);
			}
        }, content, url, myTitle, picPath, content);
    }

    /**
     * 分享评论到微信或qq
     *
     * @param activity 当前的页面
     * @param commentId 该评论的ID
     * @param commentContent 评论的内容
     * @param userName 评论用户的名字
     * @param shareMedia 分享到微信或者qq
     */
    public static void shareComment(final Activity activity, final int commentId, final String commentContent, final String userName, final int postId,
                                    final ShareMedia shareMedia) {
        // Logs the comment with both its id and the post id, with action "share"; the post id is
        // used only here and for the retry.
        AppDepend.Ins.provideDataManager().logComment(commentId, postId, "share").enqueue(null);
        UmengEvent.logShare(EShareType.COMMENT.typeStr(), shareMedia.name());
        String titleTemplate, contentTemplate, name;
        titleTemplate = StatisticsHelper.getConfigParams(activity, "share_comment_title");
        String url = "http://" + ServerConfig.getInstance().getConfig("share_domain") +  "/wpshare/postcomment/index.php?cid=" + commentId;
        contentTemplate = StatisticsHelper.getConfigParams(activity, "share_comment_content");

        if (BaseApplicatoin.isWallpaperApp()) {
            url = url + "&src=bzdd";
        } else {
            url = url + "&src=spzm";
        }
        // Unlike the album case, the fallback title is built from the commenter's name rather than
        // the app name.
        if (StringUtils.isEmpty(titleTemplate)) {
            name = userName + "又发了一条神评，快来围观";
        }
        else {
            // Comment templates support $name$ (the comment text), $username$, $id$ and
            // $targeturl$; $picurl$ and $count$ are left untouched.
            name = titleTemplate.replace("$name$", commentContent)
                    .replace("$username$", userName)
                    .replace("$id$", String.valueOf(commentId))
                    .replace("$targeturl$", url);
        }

        String content;
        if (StringUtils.isEmpty(contentTemplate)) {
            content = userName + "又发了一条神评，快来围观吧";
        }
        else {
            content = contentTemplate.replace("$name$", commentContent)
                    .replace("$username$", userName)
                    .replace("$id$", String.valueOf(commentId))
                    .replace("$targeturl$", url);
        }

        String myTitle = (shareMedia == ShareMedia.WEIXIN_CIRCLE ? content : name); // 微信朋友圈只用内容
        // Comments have no picture, so this int goes where the other methods pass an image path,
        // which selects the shareWeb overload that takes an int.
        int logoId = -1;

        ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
            @Override
            public void onResult(ShareMedia share_media) {
                final Bundle bundle = new Bundle();
                bundle.putString(KEY_SHARE_TYPE, EShareType.COMMENT.typeStr());
                bundle.putString(KEY_SHARE_MEDIA, share_media.name());
                bundle.putInt(KEY_SHARE_ID, commentId);
                EventManager.getInstance().sendEvent("event_share_success", bundle);
            }

            @Override
            protected void retryShare() {
                shareComment(activity, commentId, commentContent, userName, postId, shareMedia);
            }
        }, content, url, myTitle, logoId, content);
    }


	/**
	 * 分享图片到微信或者Qzone
	 */
	public static void sharePic(final Activity activity, final String picPath, final String picName,
	                            final int resId, final int identityId, final int page,final int res_source,
	                            final ShareMedia shareMedia) {
		// The picture log carries identity, page and source values that are used nowhere else in
		// the payload.
		AppDepend.Ins.provideDataManager().logPicShare(resId, identityId, page, res_source).enqueue(null);
		UmengEvent.logShare(EShareType.PIC.typeStr(), shareMedia.name());
		String titleTemplate, contentTemplate, name;
		titleTemplate = StatisticsHelper.getConfigParams(activity, "share_pic_title");
		String url = "http://" + ServerConfig.getInstance().getConfig("share_domain") + "/wpshare/index.php?ddpid=" + resId;
		contentTemplate = StatisticsHelper.getConfigParams(activity, "share_pic_content");

		if (BaseApplicatoin.isWallpaperApp()) {
			url = url + "&src=bzdd";
		} else {
			url = url + "&src=spzm";
		}
		if (StringUtils.isEmpty(titleTemplate)) {
			name = CommonUtils.getAppName();
		} else {
			name = titleTemplate.replace("$name$", picName)
					.replace("$id$", String.valueOf(resId))
					.replace("$picurl$", picPath)
					.replace("$targeturl$", url);
		}

		final String content;
		if (StringUtils.isEmpty(contentTemplate)) {
			// The default body quotes the picture name and needs no template values.
			content = "我分享了一张美图“" + picName + "”，快来看看吧！戳大图>> ";
		} else {
			content = contentTemplate.replace("$name$", picName)
					.replace("$id$", String.valueOf(resId))
					.replace("$picurl$", picPath)
					.replace("$targeturl$", url);
		}

		String myTitle = (shareMedia == ShareMedia.WEIXIN_CIRCLE ? content : name); // 微信朋友圈只用内容

		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia share_media) {
				final Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.PIC.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, share_media.name());
				bundle.putInt(KEY_SHARE_ID, resId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}

			@Override
			protected void retryShare() {
				sharePic(activity, picPath, picName, resId, identityId, page, res_source, shareMedia);
			}
		}, content, url, myTitle, picPath, content);
	}

	/**
	 * 分享视频到微信
	 */
	public static void shareVideo(final Activity activity, final String thumbnailUrl, final String videoName,
	                              final int videoId, final int resSource,
	                              final ShareMedia shareMedia) {
		// Unlike the other log calls, this one also sends the target media name.
		AppDepend.Ins.provideDataManager().logVideoWPShare(videoId, 106, resSource, shareMedia.name()).enqueue(null);
		UmengEvent.logShare(EShareType.VIDEO.typeStr(), shareMedia.name());
		String titleTemplate, contentTemplate, name;
		titleTemplate = StatisticsHelper.getConfigParams(activity, "share_video_title");
		String url = "http://" + ServerConfig.getInstance().getConfig("share_domain") + "/wpshare/video.php?ddvid=" + videoId;
		contentTemplate = StatisticsHelper.getConfigParams(activity, "share_video_content");

		if (BaseApplicatoin.isWallpaperApp()) {
			url = url + "&src=bzdd";
		} else {
			url = url + "&src=spzm";
		}
		if (StringUtils.isEmpty(titleTemplate)) {
			name = CommonUtils.getAppName();
		} else {
			// The thumbnail URL fills $picurl$ and is also the image passed to shareWeb.
			name = titleTemplate.replace("$name$", videoName)
					.replace("$id$", String.valueOf(videoId))
					.replace("$picurl$", thumbnailUrl)
					.replace("$targeturl$", url);
		}

		final String content;
		if (StringUtils.isEmpty(contentTemplate)) {
			content = "快来，“" + videoName + "”这个视频超好看，还能设置为桌面！";
		} else {
			content = contentTemplate.replace("$name$", videoName)
					.replace("$id$", String.valueOf(videoId))
					.replace("$picurl$", thumbnailUrl)
					.replace("$targeturl$", url);
		}

		String myTitle = (shareMedia == ShareMedia.WEIXIN_CIRCLE ? content : name); // 微信朋友圈只用内容
		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia share_media) {
				final Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.VIDEO.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, share_media.name());
				bundle.putInt(KEY_SHARE_ID, videoId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}

			@Override
			protected void retryShare() {
				shareVideo(activity, thumbnailUrl, videoName, videoId, resSource, shareMedia);
			}
		}, content, url, myTitle, thumbnailUrl, content);
	}

	/**
	 * 分享帖子到微信或者Qzone
	 */
	public static void sharePost(final Activity activity, final String picPath, final String postName,
	                             final int postId, final int replyCount, final String nickName,
	                             final int postType, final ShareMedia shareMedia) {
		// Logs the post with its type and action "share"; postType affects only this log call.
		AppDepend.Ins.provideDataManager().logPost(postId, postType, "share").enqueue(null);
		UmengEvent.logShare(EShareType.POST.typeStr(), shareMedia.name());
		String titleTemplate, contentTemplate, name;
		titleTemplate = StatisticsHelper.getConfigParams(activity, "share_post_title");
		String url = "http://" + ServerConfig.getInstance().getConfig("share_domain") + "/wpshare/post/index.php?id=" + postId;
		contentTemplate = StatisticsHelper.getConfigParams(activity, "share_post_content");

		if (BaseApplicatoin.isWallpaperApp()) {
			url = url + "&src=bzdd";
		} else {
			url = url + "&src=spzm";
		}
		if (StringUtils.isEmpty(titleTemplate)) {
			name = CommonUtils.getAppName();
		} else {
			// Post templates add $count$ from replyCount and $uploader$ from nickName to the usual
			// placeholders.
			name = titleTemplate.replace("$name$", postName)
					.replace("$id$", String.valueOf(postId))
					.replace("$picurl$", picPath)
					.replace("$targeturl$", url)
					.replace("$count$", String.valueOf(replyCount))
					.replace("$uploader$", nickName);
		}

		final String content;
		if (StringUtils.isEmpty(contentTemplate)) {
			content = nickName + "发布了一个新动态。来自@" + CommonUtils.getAppName();
		} else {
			content = contentTemplate.replace("$name$", postName)
					.replace("$id$", String.valueOf(postId))
					.replace("$picurl$", picPath)
					.replace("$targeturl$", url)
					.replace("$count$", String.valueOf(replyCount))
					.replace("$uploader$", nickName);
		}

		// Unlike the other web shares, the title is always name, so Moments gets the template
		// title here too.
		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia share_media) {
				final Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.POST.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, share_media.name());
				bundle.putInt(KEY_SHARE_ID, postId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}

			@Override
			protected void retryShare() {
				sharePost(activity, picPath, postName, postId, replyCount, nickName, postType, shareMedia);
			}
		}, content, url, name, picPath, content);
	}

	/**
	 * 分享游戏到微信或者Qzone
	 */
	public static void shareGame(final Activity activity, String title, final String targetUrl, final String logoUrl,
								 final String content, final ShareMedia shareMedia) {
		// Games send only the analytics event and make no server log call.
		UmengEvent.logShare(EShareType.GAME.typeStr(), shareMedia.name());
		final String shareTitle;
		// Null or empty titles fall back to the app name; a non-empty title is used as given.
		if (title == null || title.length() == 0) {
			shareTitle = CommonUtils.getAppName();
		} else {
			shareTitle = title;
		}
		final String myTitle= shareMedia == ShareMedia.WEIXIN_CIRCLE ? content : shareTitle; // 微信朋友圈只用内容

		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			protected void retryShare() {
				// The retry passes myTitle as the title, which is the content text when the target
				// is Moments.
				shareGame(activity, myTitle, targetUrl, logoUrl, content, shareMedia);
			}

			@Override
			public void onResult(ShareMedia share_media) {
				// The bundle has no KEY_SHARE_ID because a game share takes no id.
				final Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.GAME.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, share_media.name());
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}
		}, content + logoUrl, logoUrl, myTitle, targetUrl, content + logoUrl);
	}

	/**
	 * 分享表情到微信或者Qzone
	 */
	public static void shareGif(final Activity activity, final ShareMedia shareMedia, final int id,
	                            final String gifPath, final String gifUrl) {
		// Logs the emoji by id with action "share" before handing off to shareEmoji.
		AppDepend.Ins.provideDataManager().logGif(id, 105, "share").enqueue(null);
		UmengEvent.logShare(EShareType.GIF.typeStr(), shareMedia.name());
		// Emoji shares go through shareEmoji with the local path, the remote URL and the launcher
		// icon id, and no title or body text.
		ShareHelper.shareEmoji(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia share_media) {
				final Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.GIF.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, share_media.name());
				bundle.putInt(KEY_SHARE_ID, id);
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}

			@Override
			protected void retryShare() {
				shareGif(activity, shareMedia, id, gifPath, gifUrl);
			}
		}, gifPath, gifUrl, CommonUtils.getLuancherIconId());
	}

	/**
	 * The four public local-share wrappers differ only in the EFileContentType they pass on.
	 */
	public static void shareLocalImage(final Activity activity, final String path, final String title) {
		shareLocal(activity, EFileContentType.IMAGE, path, title);
	}

	public static void shareLocalVideo(final Activity activity, final String path, final String title) {
		shareLocal(activity, EFileContentType.VIDEO, path, title);
	}

	public static void shareLocalAudio(final Activity activity, final String path, final String title) {
		shareLocal(activity, EFileContentType.AUDIO, path, title);
	}

	public static void shareLocalFile(final Activity activity, final String path, final String title) {
		shareLocal(activity, EFileContentType.FILE, path, title);
	}

	private static void shareLocal(final Activity activity, final EFileContentType contentType, final String path,
								   final String title) {
		// The path is turned into a URI for the given content type, and the builder result is
		// shared through the system rather than through ShareHelper.
		new LocalShare.Builder(activity)
                .setContentType(contentType)
                .setShareFileUri(FileUriUtil.getFileUri(activity, contentType, path))
                .setTitle(title)
                .build()
                .shareBySystem();
	}

	/**
	 * Share kinds sent as the analytics type and as KEY_SHARE_TYPE in the success bundle.
	 */
	public enum EShareType {
		GIF, GAME, PIC, ALBUM, POST, VIDEO, COMMENT;

		public String typeStr() {
			// Lower-cases the constant name, for example ALBUM becomes "album".
			return this.name().toLowerCase();
		}
	}

	/**
	 * Base listener for every share in this class: it holds the activity only weakly, handles
	 * errors centrally, and leaves onResult and retryShare to each call site.
	 */
	private abstract static class ActivityShareListener implements ShareListener {
		private WeakReference<Activity> activityRef;

		ActivityShareListener(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Quietly does nothing if the activity has been collected, since both the permission
		 * request and the dialog need a live activity.
		 */
		private void retryWithStoragePermission() {
			if (activityRef == null) {
				return;
			}
			final Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			PermissionUtil.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_QQ_SHARE,
					new PermissionUtil.PermissionListener() {
				@Override
				public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
					// Storage directories are checked right after the grant, before the retry that
					// needs them.
					DirManager.getInstance().checkStorageDir();
					// The activity is checked again because it may have gone away while the
					// permission prompt was showing.
					if (activityRef != null  && activityRef.get() != null) {
						ToastUtil.showShort("分享中...");
						retryShare();
					}
				}

				@Override
				public void onDenied(List<String> deniedPermissions, boolean neverAskPermissions) {
					if (activityRef == null) {
						return;
					}
					Activity localActivity = activityRef.get();
					if (localActivity == null) {
						return;
					}

					// A dialog the user cannot cancel, explaining that QQ sharing needs storage
					// access.
					new PermissionDeniedDialog.Builder(localActivity)
							.setCancelable(false).setMessage("qq分享需要开启存储权限，请在设置应用权限中允许使用存储权限")
							.permission(1).show();
				}
			});
		}

		/**
		 * Must repeat the original share call; it runs only after storage permission is granted.
		 */
		protected abstract void retryShare();

		/**
		 * No-op defaults, so subclasses need override only what they use.
		 */
		@Override
		public void onStart(ShareMedia share_media) {

		}

		@Override
		public void onResult(ShareMedia share_media) {

		}

		@Override
		public void onError(ShareMedia share_media, ShareException exception) {
			// Codes -4 and -2 map to specific toast messages; any other code except -3 gets a
			// generic failure toast.
			switch (exception.getCode()) {
				case -4:
					ToastUtil.showShort("分享失败，请先安装QQ");
					break;
				case -3:
					// 缺少存储权限，申请后重试
					retryWithStoragePermission();
					break;
				case -2:
					ToastUtil.showShort("分享失败，请安装sd卡");
					break;
				default:
					ToastUtil.showShort("分享失败");
					break;
			}
		}

		@Override
		public void onCancel(ShareMedia share_media) {

		}
	}
}
