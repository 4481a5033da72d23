package com.soldaren.wallpaper.utils.BannerGallery;

/**
 * Description:
 * <p/>
 * 这个类保存了Gallery View中的一个图片信息：
 * 1、图片的标题和类型
 * 2、图片的URL
 * 3、图片的跳转URL
 * 4、对应专辑的简介和id
 */

public class GalleryListData {
	/**
	 * One banner entry, filled from the attributes of an item element in the gallery XML.
	 */
	public String title;
    public String type;
	public String banner_pic_url;
	public String click_url;
    public String album_intro;  //此banner代表的专辑简介
	public int album_id;    //此banner代表的专辑id
}
