/*
 * Turns the home page's tab configuration into lists of TabFragmentData for the home fragments to
 * page through. The server value "hp_new" is parsed once, when the singleton is first built, into
 * a tree of main tabs. Each main tab holds first-level tabs that are either leaves or groups of
 * leaves. getTabDataList walks the branch whose name matches the caller's, maps each leaf id to a
 * lazily built page through createTabFragmentData, and wraps groups in a
 * LabelWallpaperListFragment. The create*DefaultTabDataList methods build the same shape in code
 * as a fallback input. Ringtone tabs take a separate path that builds their fragments at once.
 */
package com.soldaren.wallpaper.ui.home;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.JsonParserUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.gif.GifListFragment;
import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleTab2FragmentData;
import com.soldaren.wallpaper.model.SimpleTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.upload.PostListFragment;
import com.soldaren.wallpaper.ui.upload.UserContributionFragment;
import com.soldaren.wallpaper.user.UserAttentionPostListFragment;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.video.LabelWallpaperListFragment;
import com.soldaren.wallpaper.video.LiveWallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的头部标签页数据管理。
 * 管理的标签页数据包括两大类：
 *   1. 服务器端配置的标签页
 *   2. 直接在代码中构造的默认标签页
 */
public class HomeTabDataManage {
    /**
     * Main tab names are compared case-insensitively with the "name" of each top-level config
     * entry; this one selects the branch read by getRingtornTabDataList.
     */
    public final static String TAB_CONFIG_RINGTORN_NAME = "铃声";

    // tab 名称
    public static final String TAB_CONFIG_LIVEWALLPAPER_NAME = "视频桌面";
    /**
     * Name given to the tree from createWallpaperDefaultTabDataList, so passing it to
     * getTabDataList finds that default tree.
     */
    public static final String TAB_CONFIG_PICTURE_NAME = "图片";
    public final static String TAB_CONFIG_COMMUNITY_NAME = "社区";
    public final static String TAB_CONFIG_ALBUM_NAME = "套图";


    /**
     * Name given to the tree from createAETemplateDefaultTabDataList.
     */
    public final static String TAB_CONFIG_AE_TEMP_NAME = "DIY小视频";


    // 桌面的位置的定义
    public static final int PAGE_FRAGMENT_HOT = 0;  // 最热
    /**
     * In createTabFragmentData, ids 0 through 5 and 116 all open WallpaperListFragment, with the
     * id passed on as the list keyword. Several tabs may share one id, as the two album leaves
     * share 5.
     */
    public static final int PAGE_FRAGMENT_NEWEST = 1; // 最新
    public static final int PAGE_FRAGMENT_SHARE = 2; // 分享榜
    public static final int PAGE_FRAGMENT_HIGHDEFINITION = 3; // 高清壁纸
    public static final int PAGE_FRAGMENT_HOTSEARCH = 4; // 热搜
    public static final int PAGE_FRAGMENT_ALBUM = 5; // 套图
    /**
     * Unlike the other wallpaper ids, this one yields a tab only while the "show_sexy_albums"
     * server value converts to true, with true as the converter's default.
     */
    public static final int PAGE_FRAGMENT_SEXY = 6; // 性感美女

    // 视频桌面
    public static final int PAGE_FRAGMENT_LIVEWALLPAPER = 106; // 视频桌面
    /**
     * 107 and 108 open PostListFragment with the id as keyword, 113 opens
     * UserAttentionPostListFragment and 114 opens UserContributionFragment.
     */
    public static final int PAGE_FRAGMENT_HOTPOST = 107; // 社区最热
    public static final int PAGE_FRAGMENT_NEWPOST = 108; // 社区最新
    public static final int PAGE_FRAGMENT_ATTENTION = 113; // 我关注的人

    public static final int PAGE_FRAGMENT_USERCONTRIBUTION = 114; // 用户投稿
    /**
     * Maps to the same LiveWallpaperListFragment as 106, and both are dropped when the
     * "vwp_setting" server value is 0.
     */
    public static final int PAGE_FRAGMENT_LIVEWALLPAPER_NEW = 115; // 视频桌面

    public static final int PAGE_FRAGMENT_ALBUM_NEW = 116; // 套图最新

    /**
     * Yields a tab only while the video-template component's showAETemp() returns true.
     */
    public static final int PAGE_FRAGMENT_AE_TEMP = 111; // AE模板小视频

    // 动态图
    public static final int PAGE_FRAGMENT_GIF = 999_93_0000;

    /**
     * Recognised by createTabFragmentData but always mapped to null, so a config entry with this
     * id never produces a tab.
     */
    public static final int PAGE_FRAGMENT_HOTRING = 999_94_0000;

    /**
     * Top-level tab tree parsed from the server config; when it is null or empty,
     * getServiceConfigTabDataList and getRingtornTabDataList return null.
     */
    private List<SimpleMainTabFragmentData> serverTabList;

    /**
     * Tab tree in the JSON shape parsed into SimpleMainTabFragmentData: each main tab has a name
     * and a list of children with id and name, and a child may carry its own list, as the album
     * group under the picture branch does.
     */
    private String tabConfigJson = "[\n" +
            "    {\n" +
            "        \"list\": [\n" +
            "            {\n" +
            "                \"id\": 106,\n" +
            "                \"name\": \"最热\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 106,\n" +
            "                \"name\": \"最新\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 106,\n" +
            "                \"name\": \"文字\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 106,\n" +
            "                \"name\": \"明星\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 106,\n" +
            "                \"name\": \"爱情\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 106,\n" +
            "                \"name\": \"二次元\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"name\": \"视频桌面\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"list\": [\n" +
            "            {\n" +
            "                \"id\": 111,\n" +
            "                \"name\": \"最热\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 111,\n" +
            "                \"name\": \"最新\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"name\": \"DIY小视频\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"list\": [\n" +
            "            {\n" +
            "                \"id\": 107,\n" +
            "                \"name\": \"最热\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 108,\n" +
            "                \"name\": \"最新\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 113,\n" +
            "                \"name\": \"关注\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 114,\n" +
            "                \"name\": \"壁纸大V\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"name\": \"社区\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"list\": [\n" +
            "            {\n" +
            "                \"id\": 0,\n" +
            "                \"name\": \"最热\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 1,\n" +
            "                \"name\": \"最新\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 3,\n" +
            "                \"name\": \"高清\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"list\": [\n" +
            "                   {\n" +
            "                       \"id\": 5,\n" +
            "                       \"name\": \"最热\"\n" +
            "                   },\n" +
            "                   {\n" +
            "                       \"id\": 5,\n" +
            "                       \"name\": \"最新\"\n" +
            "                   }\n" +
            "                  ],\n" +
            "                \"name\": \"套图\"\n" +
            "             },\n" +
            "            {\n" +
            "                \"id\": 4,\n" +
            "                \"name\": \"热搜\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 2,\n" +
            "                \"name\": \"分享榜\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"name\": \"图片\"\n" +
            "    },\n" +
            "  {\n" +
            "        \"list\": [\n" +
            "            {\n" +
            "                \"id\": 1,\n" +
            "                \"name\": \"最热\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 0,\n" +
            "                \"name\": \"最新\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 20,\n" +
            "                \"name\": \"彩铃\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 6,\n" +
            "                \"name\": \"DJ榜\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 8,\n" +
            "                \"name\": \"情感\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 4,\n" +
            "                \"name\": \"动漫\"\n" +
            "            },\n" +
            "           {\n" +
            "                \"id\": 33,\n" +
            "                \"name\": \"欧美馆\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 108,\n" +
            "                \"name\": \"新上传\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 2,\n" +
            "                \"name\": \"热歌\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 7,\n" +
            "                \"name\": \"搞笑\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 11,\n" +
            "                \"name\": \"分享榜\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 109,\n" +
            "                \"name\": \"振铃榜\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 5,\n" +
            "                \"name\": \"短信\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 110,\n" +
            "                \"name\": \"闹铃\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"name\": \"铃声\"\n" +
            "    }\n" +
            "]";


    {
        // Runs once per instance, and only one instance is ever created, so "hp_new" is read at
        // the first getInstance call and later config changes are not picked up. A missing value
        // is turned into "[]" through the fallback argument.
        serverTabList =
                JsonParserUtil.jsonToList(ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("hp_new"),
                        "[]"), SimpleMainTabFragmentData.class);
    }

    private static HomeTabDataManage instance; // 单例模式

    private HomeTabDataManage() {}

    /**
     * Creates the single instance on the first call, which also triggers the config parse in the
     * instance initializer.
     */
    public static HomeTabDataManage getInstance() {
        if (instance == null) {
            instance = new HomeTabDataManage();
        }

        return instance;
    }

    /**
     * Builds the ringtone list for one category. The numeric id becomes the keyword string (20
     * becomes "20"), with source "wallpaper" and list type "list".
     */
    private Fragment createRingtoneListFragment(int keyword) {
        DDListFragmentConfig config = new DDListFragmentConfig.Builder().setFrom("wallpaper")
                .setKeyword(String.valueOf(keyword)).setListType("list").build();

        return RingtoneComponent.Ins.service().newDDListFragment(AppDepend.Ins.provideContext(), config);
    }

    private static Fragment createDefaultRingtoneFragment() {
        DDListFragmentConfig config = new DDListFragmentConfig.Builder().setFrom("wallpaper")
                .setKeyword(String.valueOf(1)).setListType("list").build();

        return RingtoneComponent.Ins.service().newDDListFragment(AppDepend.Ins.provideContext(), config);
    }

    /**
     * Unlike getTabDataList, this creates every ringtone fragment immediately instead of through a
     * LazyInstantiate, and treats every child as a leaf, ignoring any nested list. It returns null
     * only when the parsed config is null or empty. When no entry matches
     * TAB_CONFIG_RINGTORN_NAME, it returns an empty list, which RingtornHomeFragment also treats
     * as missing.
     */
    public List<TabFragmentData> getRingtornTabDataList() {
        if (serverTabList == null || serverTabList.size() == 0) {
            return null;
        } else {
            List<TabFragmentData> tabFragmentDataList = new ArrayList<>();
            for (SimpleMainTabFragmentData data : serverTabList) {
                if (data.getName().equalsIgnoreCase(HomeTabDataManage.TAB_CONFIG_RINGTORN_NAME)) {
                    // data.getList() 转换成 tabFragmentDataList
                    List<SimpleTab2FragmentData> tempTabList = data.getList();
                    for (SimpleTab2FragmentData temp : tempTabList){
                        int id = temp.getId();
                        String name = temp.getName();
                        Fragment fragment = createRingtoneListFragment(id);
                        // A null fragment from the ringtone service drops that tab instead of
                        // adding an empty page.
                        if (fragment != null){
                            tabFragmentDataList.add(new TabFragmentData(id,name,fragment));
                        }
                    }
                }
            }
            return tabFragmentDataList;
        }
    }

    /**
     * 从服务端配置的json中解析出tab数据，根据当前页面的tabName获得子标签页数据
     *
     * @return 服务端配置为空时返回null
     */
    @Nullable
    public List<TabFragmentData> getServiceConfigTabDataList(String tabName) {
        // Delegates with the tree parsed at construction, so it returns null whenever the server
        // value was absent or parsed to nothing.
        return getTabDataList(tabName, serverTabList);
    }

    /**
     * 根据tab名字从dataList中解析对应的tab及其子tab
     *
     * @return dataList为空时返回null。这里的tab的逻辑关系结构为，在树状结构上，只有根节点和叶节点有页面，中间节点只作为标签而不对应页面
     */
    @Nullable
    public List<TabFragmentData> getTabDataList(String tabName, List<SimpleMainTabFragmentData> dataList) {
        // 1. dataList 为空或者size为0 ： 返回null
        if (dataList == null || dataList.size() == 0) {
            return null;
        } else {
            // Output order follows config order. Every top-level entry whose name matches
            // contributes, so duplicate names append their tabs one after another.
            List<TabFragmentData> tabFragmentDataList = new ArrayList<>();
            for (SimpleMainTabFragmentData data : dataList) {
                if (data.getName().equalsIgnoreCase(tabName)) {
                    // data.getList() 转换成 tabFragmentDataList
                    List<SimpleTab2FragmentData> simpleTab2FragmentDataList = data.getList();
                    for (SimpleTab2FragmentData child : simpleTab2FragmentDataList) {
                        // Any non-null child list, even an empty one, makes this node a group. An
                        // empty group yields no leaves and is then dropped by the size check
                        // below.
                        if (child.getList() != null) {
                            // 不为空，则说明这个node是节点
                            List<TabFragmentData> groupList = new ArrayList<>();
                            List<SimpleTabFragmentData> leafList = child.getList();
                            for (SimpleTabFragmentData leaf : leafList) {
                                // Each leaf's own name is passed as the group name, so for the
                                // album leaf "最热" the combined third argument built in
                                // createTabFragmentData is "最热-最热".
                                TabFragmentData leafFragmentData = createTabFragmentData(leaf.getName(), leaf);
                                if (leafFragmentData != null) {
                                    groupList.add(leafFragmentData);
                                }
                            }

                            // A group whose leaves were all unrecognised or switched off produces
                            // no tab at all. With the default picture tree, losing both album
                            // leaves would leave five first-level tabs instead of six.
                            if (groupList.size() > 0) {
                                // 使用FragmentFactory管理
                                TabFragmentData.LazyInstantiate instantiate = createGroupLazyInstantiate(child.getName(), groupList);
                                if (instantiate != null) {
                                    // The group tab keeps the child's id and name, but its page is
                                    // built only when the LazyInstantiate is invoked.
                                    tabFragmentDataList.add(new TabFragmentData(child.getId(), child.getName(), instantiate));
                                }
                            }
                        } else {
                            // 为空，则说明是这个是叶子
                            TabFragmentData leafFragmentData = createTabFragmentData(child.getName(), child);
                            // Leaves whose id createTabFragmentData does not map, or maps to a
                            // disabled page, are skipped.
                            if (leafFragmentData != null) {
                                tabFragmentDataList.add(leafFragmentData);
                            }
                        }
                    }

                }
            }

            return tabFragmentDataList;
        }
    }

    /**
     * 创建一个延迟初始化的Group Fragment TabFragmentData
     */
    @Nullable
    private TabFragmentData.LazyInstantiate createGroupLazyInstantiate(String groupName,
                                                                       List<TabFragmentData> fragmentDataList) {
        // An empty group returns null, so the caller adds no tab for it.
        if (fragmentDataList == null || fragmentDataList.size() == 0) {
            return null;
        } else {
            // Captures the group size and the ordered leaf names; the names become the
            // second-level tab titles of LabelWallpaperListFragment.
            final int len = fragmentDataList.size();
            ArrayList<String> tabNameList = new ArrayList<>();
            for (TabFragmentData data : fragmentDataList) {
                tabNameList.add(data.getName());
            }

            // Nothing is built until this outer lambda runs. It then creates a
            // LabelWallpaperListFragment with the titles and a factory mapping a position and
            // keyword to a child page.
            return () -> {
                LabelWallpaperListFragment.FragmentFactory factory = (position, keyWord) -> {
                    // A null keyword is replaced by empty text, so it is compared like any other
                    // name.
                    if (keyWord == null) {
                        keyWord = "";
                    }

                    // Fast path: if the leaf at that position has the given name, it is used, e.g.
                    // position 1 with "最新" in the album group matches directly. Otherwise, or when
                    // the position is out of range, a case-insensitive scan returns the first leaf
                    // with that name, and null if none matches.
                    if (position < len && fragmentDataList.get(position).getName().equalsIgnoreCase(keyWord)) {
                        return fragmentDataList.get(position).getInstance();
                    } else {
                        // 枚举
                        for (TabFragmentData tabFragmentData : fragmentDataList) {
                            if (tabFragmentData.getName().equalsIgnoreCase(keyWord)) {
                                return tabFragmentData.getInstance();
                            }
                        }
                    }

                    return null;
                };
                return LabelWallpaperListFragment.newInstance(groupName, tabNameList, factory);
            };
        }
    }

    /**
     * 创建一个tabData，如果无法识别，则返回null
     */
    @Nullable
    private TabFragmentData createTabFragmentData(String groupName, SimpleTabFragmentData node) {
        // A null node yields no tab.
        if (node == null) {
            return null;
        } else {
            // The id chooses the page type. The server switches below are read now, at
            // tab-building time, while the lambdas capture id, name and groupName and build their
            // pages only when invoked.
            int keyWord = node.getId();
            TabFragmentData.LazyInstantiate instantiate;
            String name = node.getName();

            switch (keyWord) {
                case HomeTabDataManage.PAGE_FRAGMENT_NEWEST:
                case HomeTabDataManage.PAGE_FRAGMENT_SHARE:
                case HomeTabDataManage.PAGE_FRAGMENT_HIGHDEFINITION:
                case HomeTabDataManage.PAGE_FRAGMENT_HOT:
                case HomeTabDataManage.PAGE_FRAGMENT_HOTSEARCH:
                case HomeTabDataManage.PAGE_FRAGMENT_ALBUM:
                case HomeTabDataManage.PAGE_FRAGMENT_ALBUM_NEW:
                    // Passes the id as list keyword, the node name as title, and "groupName-name"
                    // as the third argument. Callers pass the node's own name as groupName, so the
                    // hot leaf gets "最热-最热".
                    instantiate = () -> WallpaperListFragment.newInstance(keyWord, name, groupName + "-" + name);
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_SEXY:
                    boolean showSexyAlbum = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("show_sexy_albums"), true);
                    if (showSexyAlbum) {
                        instantiate = () -> WallpaperListFragment.newInstance(keyWord, name, groupName+ "-" + name);
                    } else {
                        instantiate = null;
                    }
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_LIVEWALLPAPER:
                case HomeTabDataManage.PAGE_FRAGMENT_LIVEWALLPAPER_NEW:
                    // The converter gets 3 as its default. Exactly 0 hides the live wallpaper tab,
                    // and any other value shows it.
                    int setting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
                    if (setting == 0) {
                        instantiate = null;
                    } else {
                        // The id is not passed on: every live wallpaper tab gets true as first
                        // argument, so tabs like 最热 and 最新 differ only by name.
                        instantiate = () -> LiveWallpaperListFragment.newInstance(true, name, groupName+ "-" + name);
                    }
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_HOTPOST:
                case HomeTabDataManage.PAGE_FRAGMENT_NEWPOST:
                    instantiate = () -> PostListFragment.newInstance(keyWord, name);
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_ATTENTION:
                    // This page takes no arguments, so the tab's id and name only label it.
                    instantiate = UserAttentionPostListFragment::newInstance;
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_AE_TEMP:
                    // 如果AE模板关闭，则不生成tab
                    if (VideoTemplateComponent.Ins.service().showAETemp()) {
                        // showAETemp() is checked now, and the component service is looked up
                        // again when the fragment is finally built.
                        instantiate = () -> VideoTemplateComponent.Ins.service().newAETempFragment(name);
                    } else {
                        instantiate = null;
                    }
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_GIF:
                    instantiate = () -> GifListFragment.newInstance(name);
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_HOTRING:
                    // Explicitly gives no page, with the same null result as an unknown id.
                    instantiate = null;
                    break;

                case HomeTabDataManage.PAGE_FRAGMENT_USERCONTRIBUTION:
                    instantiate = () -> UserContributionFragment.newInstance(keyWord, name);
                    break;

                // Any id not listed above, such as ringtone category 20, yields no tab.
                default:
                    instantiate = null;
                    break;
            }

            // Null marks an unrecognised or switched-off page, which callers drop.
            if (instantiate == null) {
                return null;
            } else {
                return new TabFragmentData(keyWord, name, instantiate);
            }
        }
    }

    /**
     * 创建一个默认的首页Tab的数据列表。注意，这个页面中最多只有两层，两层以上（不含两层）的无法处理
     *
     * @return 一定不为空的Tab数据
     */
    public List<SimpleMainTabFragmentData> createWallpaperDefaultTabDataList() {
        // Fallback picture tree in the same shape as the server config, meant for getTabDataList
        // with TAB_CONFIG_PICTURE_NAME. The result always holds exactly one main tab.
        List<SimpleMainTabFragmentData> tabFragmentDataList = new ArrayList<>();
        List<TabFragmentData> tabList = new ArrayList<>();

        String mainTabName = TAB_CONFIG_PICTURE_NAME;

        // 壁纸类1：1级标签页
        ArrayList<SimpleTab2FragmentData> firstLevelTabList = new ArrayList<>();
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_HOT, "最热"));
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_NEWEST, "最新"));
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_HIGHDEFINITION, "高清"));

        // 壁纸类1：2级标签页
        {
            ArrayList<SimpleTabFragmentData> secondLevelTabList = new ArrayList<>();
            // The two album leaves share id 5 and differ only by name, so the group factory tells
            // them apart by name. With all ids recognised, this tree yields six first-level tabs.
            secondLevelTabList.add(new SimpleTabFragmentData(PAGE_FRAGMENT_ALBUM, "最热"));
            secondLevelTabList.add(new SimpleTabFragmentData(PAGE_FRAGMENT_ALBUM, "最新"));
            // The group node also gets id 5, which becomes the id of the group tab in
            // getTabDataList.
            firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_ALBUM, "套图", secondLevelTabList));
        }

        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_HOTSEARCH, "热搜"));
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_SHARE, "分享榜"));
        // 壁纸
        tabFragmentDataList.add(new SimpleMainTabFragmentData(mainTabName, firstLevelTabList));
        return tabFragmentDataList;
    }

    /**
     * 创建一个默认的社区Tab的数据列表。注意，这个页面中最多只有两层，两层以上（不含两层）的无法处理
     *
     * @return 一定不为空的Tab数据
     */
    public List<SimpleMainTabFragmentData> createCommunityDefaultTabDataList() {
        List<SimpleMainTabFragmentData> tabFragmentDataList = new ArrayList<>();

        ArrayList<SimpleTab2FragmentData> firstLevelTabList = new ArrayList<>();
        // 107 and 108 give PostListFragment different keywords, unlike the live and AE defaults,
        // whose two tabs share one id.
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_HOTPOST, "最热"));
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_NEWPOST, "最新"));

        // 社区
        tabFragmentDataList.add(new SimpleMainTabFragmentData(TAB_CONFIG_COMMUNITY_NAME, firstLevelTabList));
        return tabFragmentDataList;
    }

    /**
     * 创建一个默认的视频桌面Tab的数据列表。注意，这个页面中最多只有两层，两层以上（不含两层）的无法处理
     *
     * @return 一定不为空的Tab数据
     */
    public List<SimpleMainTabFragmentData> createLiveDefaultTabDataList() {
        List<SimpleMainTabFragmentData> tabFragmentDataList = new ArrayList<>();

        ArrayList<SimpleTab2FragmentData> firstLevelTabList = new ArrayList<>();
        // Both tabs use 106, so both vanish when "vwp_setting" is 0, and getTabDataList then
        // returns an empty list for this tree.
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_LIVEWALLPAPER, "最热"));
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_LIVEWALLPAPER, "最新"));

        // 视频桌面
        tabFragmentDataList.add(new SimpleMainTabFragmentData(TAB_CONFIG_LIVEWALLPAPER_NAME, firstLevelTabList));
        return tabFragmentDataList;
    }

    /**
     * 创建一个默认的DIY小视频Tab的数据列表。注意，这个页面中最多只有两层，两层以上（不含两层）的无法处理
     *
     * @return 一定不为空的Tab数据
     */
    public List<SimpleMainTabFragmentData> createAETemplateDefaultTabDataList() {
        List<SimpleMainTabFragmentData> tabFragmentDataList = new ArrayList<>();

        ArrayList<SimpleTab2FragmentData> firstLevelTabList = new ArrayList<>();
        // Both entries use 111, so both depend on showAETemp(); when it is false, getTabDataList
        // returns an empty list for this tree.
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_AE_TEMP, "最热"));
        firstLevelTabList.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_AE_TEMP, "最新"));

        tabFragmentDataList.add(new SimpleMainTabFragmentData(TAB_CONFIG_AE_TEMP_NAME, firstLevelTabList));
        return tabFragmentDataList;
    }

}
