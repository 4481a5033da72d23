/*
 * Runs a list of LanSong filters over a layer's texture while the animation is active. Each frame
 * it calls a listener with the filters and the fraction of the duration that has elapsed, so the
 * listener can change filter parameters. On the first active draw each filter becomes a
 * FilterNode, except Gaussian and plain blur filters, which become two nodes: a width pass then a
 * height pass. The nodes are chained so each renders the previous node's output. stop releases the
 * nodes, and the next active draw rebuilds them from the current filter list.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 调整一组特效参数的动画. 每一帧通过回调修改特效中的参数.
 */
public class LSOAdjustAnimation extends LSOAnimation {

	/**
	 * Holds LanSongFilter objects, cast when the nodes are built.
	 */
	private List filters ;
	private int srcWidth;
	private int srcHeight;
	private int outWidth;
	private int outHeight;
	private int currentTexture;
	/**
	 * Null until the first active draw, and null again after stop.
	 */
	private ArrayList passes;
	/**
	 * Once true, finishPercent stays at 1 until the time leaves the active range.
	 */
	private boolean finished = false;
	private OnLanSongSDKAdjustAnimationListener listener;

	/**
	 * 创建一个空的特效列表, 之后通过setFilter添加特效.
	 * 
	 * @param duration
	 *            持续时间
	 */
	public LSOAdjustAnimation(long duration) {
		// Duration uses the same microsecond units as currentTimeUs in draw.
		this.holdDurationUs = duration;
		this.filters = new ArrayList();
	}

	/**
	 * 可调整一组特效
	 * 
	 * @param filters
	 * @param duration
	 *            持续时间
	 */
	public LSOAdjustAnimation(List filters,long duration) {
		this.holdDurationUs = duration;
		// The caller's list object itself is stored, so later setFilter calls add to that list.
		this.filters=filters;  //注意:这里只是一种容器, 没有进行各个滤镜的初始化.
	}
	
	/**
	 * 可调整一个特效
	 * 
	 * @param lansongFilter
	 *            任意的某一个特效
	 * @param duration
	 *            持续时间
	 */
	public LSOAdjustAnimation(LanSongFilter lansongFilter, long duration) {

		// A null filter leaves filters null and the duration unset; a later setFilter creates the
		// list.
		if (lansongFilter!=null) {
			this.holdDurationUs = duration;
			
			//这里只是加入到一个容器中, 没有进行初始化.
			this.filters = new ArrayList(); 
			this.filters.add(lansongFilter);
		}
	}
	
	

	/**
	 * 释放所有的滤镜节点.
	 */
	@Override
	protected final void stop() {

		if (passes!=null && passes.size() > 0) {
			for (FilterNode p : (ArrayList<FilterNode>) passes) {
				p.release(); // 释放所有的滤镜.
			}
			passes.clear();
			passes = null;
		}
	}

	/**
	 * Stored for when the nodes are built; an output size of 0 falls back to the source size.
	 */
	@Override
	protected final void onSizeChanged(int reqDrawWidth, int reqDrawHeight,int srcVideoWidth, int srcVideoHeight) {
		this.outWidth = reqDrawWidth;
		this.outHeight = reqDrawHeight;
		this.srcWidth = srcVideoWidth;
		this.srcHeight = srcVideoHeight;
	}

	public int draw(int texture, Layer parent, long currentTimeUs) {
		
		// Outside the active window the texture passes through unchanged and finished is reset, so
		// the animation can run again later.
		boolean active = isActive(currentTimeUs);
		if (!active) {
			finished = false;
			return texture;
		}

		
		// Nodes are built only once, so filters added afterwards take effect only after stop has
		// cleared passes.
		if (passes == null) {

			if (passes!=null && passes.size() > 0) {
				for (FilterNode p : (ArrayList<FilterNode>) passes) {
					p.release(); // 释放所有的滤镜.
				}
				passes.clear();
				passes = null;
			}
			
			this.passes = new ArrayList();
			
			for (LanSongFilter filter : (List<LanSongFilter>) filters) {
				
				if(filter instanceof LanSongGaussianBlurFilter){
				LanSongGaussianBlurFilter blurFilter=(LanSongGaussianBlurFilter)filter;
				
				if (passes == null || blurFilter == null) {
					continue;
				}
				if (outWidth == 0 || outHeight == 0) { // 为默认值时.
					outWidth = srcWidth;
					outHeight = srcHeight;
				}
				// A blur becomes two nodes, the width pass first and the height pass second,
				// rendered in that order.
				FilterNode pass = new FilterNode(outWidth, outHeight,srcWidth, srcHeight);
				pass.setFilter(blurFilter.getBlurWidth());
				FilterNode pass2 = new FilterNode(outWidth, outHeight,srcWidth, srcHeight);
				pass2.setFilter(blurFilter.getBlurHeight());
				passes.add(pass);
				passes.add(pass2);

				}else if(filter instanceof LanSongBlurFilter){
					LanSongBlurFilter blurFilter=(LanSongBlurFilter)filter;
					
					if (passes == null || blurFilter == null) {
						continue;
					}
					if (outWidth == 0 || outHeight == 0) { // 为默认值时.
						outWidth = srcWidth;
						outHeight = srcHeight;
					}
					FilterNode pass = new FilterNode(outWidth, outHeight,srcWidth, srcHeight);
					pass.setFilter(blurFilter.getBlurWidth());
					FilterNode pass2 = new FilterNode(outWidth, outHeight,srcWidth, srcHeight);
					pass2.setFilter(blurFilter.getBlurHeight());
					passes.add(pass);
					passes.add(pass2);
				}else{
					if (outWidth == 0 || outHeight == 0) { // 为默认值时.
						outWidth = srcWidth;
						outHeight = srcHeight;
					}
					FilterNode pass = new FilterNode(outWidth, outHeight,srcWidth, srcHeight);
					pass.setFilter(filter);
					passes.add(pass);
				}
			}
		}
		
		float finishPercent = 1;
		if (!finished) {
			// The fraction is elapsed time over duration, capped at 1. With start 1,000,000,
			// duration 2,000,000 and current 2,000,000 it is 0.5. From 40,000 µs before the end,
			// it is fixed at 1.
			if (currentTimeUs <= startTime + this.holdDurationUs - 40000) {
				finishPercent = (float) (currentTimeUs - startTime)/ this.holdDurationUs;
				if (finishPercent > 1) {
					finishPercent = 1;
				}
			} else {
				finished = true;
			}
		} else {
			finished = true;
		}

		// The listener is where parameters actually change; without one the filters render with
		// fixed settings and an error is logged on every frame.
		if (listener != null) {
			listener.onAdjustAnimation(this.filters, finishPercent);
		} else {
			LSOLog.e("LSOAdjustAnimation is not OnLanSongSDKAdjustAnimationListener. MUST SET!!!");
		}
 
        // When texture is -1, runPasses returns early, so the currentTexture left from the
        // previous frame is returned.
        runPasses(texture);  // render
        
		return currentTexture;
	}
	
	private void runPasses(int texture) {
		
		if(texture==-1) return;
	
		 currentTexture = texture;
		 
		if (passes!=null && passes.size()> 0) {
			
			// Each node renders the previous node's output texture, and the last output becomes
			// the result.
			for (int i = 0; i < this.passes.size(); i++) {
				FilterNode pass = (FilterNode) this.passes.get(i);
				pass.render(currentTexture);
				currentTexture = pass.getOutputTexture();
			}
			
		}
	}
	

	  /** 
     * 添加一个特效. Add a filter.
      
     * @param lansongFilter
     */
    public void setFilter(LanSongFilter lansongFilter)
    {
    	// Creates the list when the single-filter constructor was given null.
    	if(lansongFilter!=null){
    		
    		if(filters==null){
    			filters  =new ArrayList(); 
    		}
    		filters.add(lansongFilter);
    	}
    }
    
	  /**
     * 设置 一系列的滤镜,如果有多个滤镜特效的叠加.
     * @param filters
     */
    public void setFilters(List filters)
    {
    	// A null list is ignored, so the existing filters are kept.
    	if(filters!=null){
    		this.filters=filters;
    	}
    }
    




	/**
	 * 设置更新回调, Set the update callback
	 * 
	 * @param listener
	 *            在该method中获取特效,并修改其中的参数.
	 */
	public void setOnLanSongSDKAdjustAnimationListener(
			OnLanSongSDKAdjustAnimationListener listener) {
		this.listener = listener;
	}
}
