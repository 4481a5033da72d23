/*
 * Builds and holds one static list of named filter types for the video editing library, created on
 * first use. getFilterList() builds it only when it is still null. showAllFilter() replaces it
 * with a fresh list each time it is called, so callers holding an earlier list keep the old
 * object. The list has 43 entries, each pairing a display label with a filter type, grouped into a
 * no-filter entry, a beauty entry, 17 numbered presets, and adjustable effects.
 */
package com.soldaren.template.ui.aetemp;

import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.FilterList;

public class WPFilterLibrary extends FilterLibrary{
	/**
	 * Stays null until getFilterList() or showAllFilter() runs, and is shared by every caller.
	 */
	private static FilterList filterList;

	public static FilterList getFilterList(){
		if(filterList==null){
			showAllFilter();
		}
		return filterList;
	}
	public static void showAllFilter(){
		filterList = new FilterList();

		// The first entry applies no filter, so it can serve as the default choice.
		filterList.addFilter("无",FilterType.NONE);

		filterList.addFilter("美颜",FilterType.BEAUTIFUL);

		// Seventeen preset entries, numbered 1 to 17 in their labels.
		filterList.addFilter("1AMARO",FilterType.AMARO);
		filterList.addFilter("2RISE",FilterType.RISE);
		filterList.addFilter("3HUDSON",FilterType.HUDSON);
		filterList.addFilter("4XPROII",FilterType.XPROII);
		filterList.addFilter("5SIERRA",FilterType.SIERRA);
		filterList.addFilter("6LOMOFI",FilterType.LOMOFI);
		filterList.addFilter("7EARLYBIRD",FilterType.EARLYBIRD);
		filterList.addFilter("8SUTRO",FilterType.SUTRO);
		filterList.addFilter("9TOASTER",FilterType.TOASTER);
		filterList.addFilter("10BRANNAN",FilterType.BRANNAN);
		filterList.addFilter("11INKWELL",FilterType.INKWELL);
		filterList.addFilter("12WALDEN",FilterType.WALDEN);
		filterList.addFilter("13HEFE",FilterType.HEFE);
		filterList.addFilter("14VALENCIA",FilterType.VALENCIA);
		filterList.addFilter("15NASHVILLE",FilterType.NASHVILLE);
		filterList.addFilter("16if1977",FilterType.IF1977);
		filterList.addFilter("17LORDKELVIN",FilterType.LORDKELVIN);
		// Distortion, blur and tone effects follow; some labels are mixed English and Chinese and
		// some are English only.
		filterList.addFilter("Vignette加轮廓",FilterType.VIGNETTE);
		filterList.addFilter("Haze加减雾",FilterType.HAZE);
		filterList.addFilter("PINCH_DISTORTION", FilterType.PINCH_DISTORTION);
		filterList.addFilter("STRETCH_DISTORTION", FilterType.STRETCH_DISTORTION);
		filterList.addFilter("Bulge Distortion凸凹调节",FilterType.BULGE_DISTORTION);
		filterList.addFilter("高斯模糊",FilterType.LanSongBLUR);
		filterList.addFilter("Swirl旋涡",FilterType.SWIRL);
		filterList.addFilter("Posterize色调分离",FilterType.POSTERIZE);
		filterList.addFilter("Sepia复古",FilterType.SEPIA);
		filterList.addFilter("Highlight Shadow阴影高亮",FilterType.HIGHLIGHT_SHADOW);
		filterList.addFilter("Monochrome单色",FilterType.MONOCHROME);

		filterList.addFilter("Hue色调", FilterType.HUE);
		filterList.addFilter("Gamma伽玛",FilterType.GAMMA);
		filterList.addFilter("False Color",FilterType.FALSE_COLOR);
		filterList.addFilter("Levels Min (Mid Adjust)暗色调节",FilterType.LEVELS_FILTER_MIN);
		filterList.addFilter("Lookup (Amatorka)查找表",FilterType.LOOKUP_AMATORKA);

		// Color-space, texture, grayscale and contrast filters.
		filterList.addFilter("CGA Color Space",FilterType.CGA_COLORSPACE);
		filterList.addFilter("Halftone棉麻",FilterType.HALFTONE);
		filterList.addFilter("Grayscale灰度",FilterType.GRAYSCALE);
		filterList.addFilter("Contrast对比度",FilterType.CONTRAST);

		// Convolution-based filters.
		filterList.addFilter("EMBOSS粗麻",FilterType.EMBOSS);
		filterList.addFilter("3x3转换",FilterType.THREE_X_THREE_CONVOLUTION);
		filterList.addFilter("Laplacian浮雕",FilterType.LAPLACIAN);

		filterList.addFilter("Toon",FilterType.TOON);
	}
}
