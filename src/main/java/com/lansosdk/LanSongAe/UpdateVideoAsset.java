/*
 * Binds a video file to one image ID of an AEDrawable so that its decoded frames update that
 * image. The constructor checks the file and the drawable, then clips the decode range to the
 * shortest matching image layer and to the requested cut. It rejects oversized or overlong video,
 * reserves an estimated size in the shared AssetRegistry under the image ID, and configures a
 * VideoUpdater with size, range and frame step. The setters forward to that updater. retain and
 * release keep a count; the first release that brings it to zero or below frees the updater and
 * the registry entry, and finalize also calls release.
 */
package com.lansosdk.LanSongAe;

import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOFileAlreadyExistsException;
import com.lansosdk.box.LSOFileNotSupportException;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSONotSupportVideoSizeException;
import com.lansosdk.box.MediaFileInfo;
import com.lansosdk.box.VideoUpdater;
import com.lansosdk.box.VideoFilter;
import com.lansosdk.box.MathUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频资源.解码后的画面更新到指定的图片ID上;
 * 视频时长超过图片图层时,按图片图层的时长截取.
 */
public final class UpdateVideoAsset extends LSOAsset{

    /**
     * 视频更新器
     */
    private VideoUpdater videoUpdater;
    /**
     * The default range is the whole file; the constructor replaces both ends only when the
     * requested range passes its check.
     */
    private long startUs=0;
    private long endUs=Long.MAX_VALUE;
    /**
     * Decode length after clipping to the layer duration and the cut range; it also feeds the size
     * estimate.
     */
    private long durationUs;
    /**
     * Filled from the matching image layers by findLayerDurationUs, not from the video, and used
     * as the updater's output size.
     */
    private int width, height;
    private String imageId;
    private AtomicInteger refCount = new AtomicInteger(0);
    private AtomicBoolean released = new AtomicBoolean(false);

    /**
     * 创建一个UpdateVideoAsset.
     * @param imageID 图片ID
     * @param video 视频源文件
     * @param startUs 媒体文件做解码截取的起始时间,微秒
     * @param endUs 媒体文件做解码截取的结束时间,微秒
     * @param aeFile AeFile对象
     * @throws IOException  文件打开异常或输入数据错误.
     * @throws LSOFileAlreadyExistsException 此图片ID已经添加过资源.
     * @throws LSONotSupportVideoSizeException  视频分辨率不支持异常.
     * @throws LSOFileNotSupportException  视频时长不支持或压缩失败异常.
     */
    public UpdateVideoAsset(String imageID, String video,long startUs,long endUs,AEDrawable aeFile) throws IOException, LSOFileNotSupportException, LSONotSupportVideoSizeException, LSOFileAlreadyExistsException {

        // Stored first because containsImageLayer and findLayerDurationUs compare each layer
        // against this field.
        imageId = imageID;
    	MediaFileInfo info = new MediaFileInfo(video);
    	
    	// An unreadable file, a null ID and a missing image layer with this ID are all reported as
    	// the same IOException.
    	if (!info.prepare() || imageID==null || !containsImageLayer(aeFile)) {
            throw new IOException("LXAeUpdateVideoAsset error . input data error");
        }
    	
    	// A cut is used only when it is non-empty and ends after one second; for example, startUs
    	// 0 with endUs 500000 is ignored and the whole file stays in range.
    	if(endUs > startUs &&  endUs >1000000){
    		this.startUs=startUs;
        	this.endUs=endUs;	
    	}
    	
        videoUpdater = new VideoUpdater(info,video);
        if (!videoUpdater.prepare()) {
            throw new IOException("LXAeUpdateVideoAsset error . input data error");
        }
        
        long videoDurationUs=info.getDurationUs(); 
        // This call also sets width and height, which the size estimate and setSize below depend
        // on, so it must run before them.
        long layerDurationUs= findLayerDurationUs(aeFile);
        
        if(videoDurationUs>layerDurationUs){
        	videoDurationUs=layerDurationUs;
        }
        
        // Example: a 10 s video and an 8 s layer give 8 s, and a cut from 2 s to 5 s then gives 3
        // s; with the default range the difference is Long.MAX_VALUE, so nothing is clipped.
        if(videoDurationUs > this.endUs-this.startUs){//视频的长度大于剪切区间.
        	videoDurationUs=this.endUs-this.startUs;
        }
        
        this.durationUs=videoDurationUs;
        
        // 1920*1088 is 2,088,960 pixels, so 1920x1080 (2,073,600) passes and only larger frames
        // reach this branch; before Android O it throws, and from O on it only warns.
        if(info.vWidth*info.vHeight > 1920*1088){
        	
        	if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.O) {
        		 throw new LSONotSupportVideoSizeException("LXAeUpdateVideoAsset ERROR. current not support this file:"+info.toString());
               }else{
            	   LSOLog.w("\u5206\u8fa8\u7387\u5927\u4e8e1080P,\u5728\u67d0\u4e9b\u624b\u673a\u4e0a\u53ef\u80fd\u4f1a\u629b\u51fa\u5f02\u5e38.Resolution is greater than 1080P, and may throw an exception on some phones");
               }   
        }

    	//视频时长如果大于180秒并且分辨率大于1920x1088.
        if(info.vDuration >180 && (info.vWidth*info.vHeight > 1920*1088)){
        	throw new LSOFileNotSupportException("LXAeUpdateVideoAsset ERROR. current not support  1080P duration>60 seconds:"+info.toString());
        }
        
        //视频时长不能大于5分钟.
        if(info.vDuration >300 ){
        	throw new LSOFileNotSupportException("LXAeUpdateVideoAsset ERROR. current not support  1080P duration>5 minutes:"+info.toString());
        }
        
        // The registry is a singleton keyed by image ID, so a second asset with the same ID throws
        // here until the first one is released.
        AssetRegistry registry = com.lansosdk.LanSongAe.AssetRegistry.getInstance();
        
        if (registry.contains(imageId)) {
            throw new LSOFileAlreadyExistsException("LXAeUpdateVideoAsset ERROR. \u6b64\u8d44\u6e90\u5df2\u7ecf\u5b58\u5728,\u8bf7\u52ff\u91cd\u590d\u589e\u52a0:imageID:"+imageID);
        }
        
        // The estimate is width*height*4, times 10, times the whole seconds plus 0.5, plus 15;
        // durationUs/1000000 truncates first. Example: a 540x960 layer and 3.7 s give
        // 2,073,600*10*3.5+15 = 72,576,015.
        int passCount = (int) ((width * height * 4) * 10 * (durationUs / 1000000 + 0.5f) + 15.0f);
        if (!MathUtil.canAllocate(passCount, registry.getAllocatedSize())) {    //尝试压缩一下容量可好?
            throw new LSOFileNotSupportException("LXAeUpdateVideoAsset ERROR. video Compress ERROR: imageID:"+imageID);
        }
        // The reserved amount stays in the registry until release removes this ID.
        registry.add(imageId, passCount);
        videoUpdater.setSize(width,height);
        
        // The frame step is the video-to-composition frame rate ratio plus 0.3, truncated: 60 fps
        // over 25 fps gives 2.7, so 2, and 30 over 25 gives 1.5, so 1.
        int count= (int) ((info.vFrameRate / aeFile.getFrameRate())+0.3f);
        
        videoUpdater.startUs = this.startUs;
        // The updater decodes from the chosen start for the clipped length, so its end is start
        // plus durationUs, not the requested endUs.
        videoUpdater.endUs = durationUs + videoUpdater.startUs;
        // A slower video, for example 15 over 30 giving 0.8 and so 0, is raised to a step of 1.
        videoUpdater.setFrameStep(count>0?count:1);
    }

    private boolean containsImageLayer(AEDrawable aeFile){
    	for(LSOAeImageLayer item:aeFile.getImageLayers()){
        	if(item.imgId.equals(imageId)){
        		return true;
        	}
        }
    	return false;
    }
    /**
     * Returns the shortest duration among layers with this ID and copies width and height from
     * each match, so the last match wins. A layer duration of 0 counts as not yet set. It returns
     * 0 when no layer matches, which the constructor's earlier check rules out.
     */
    private long findLayerDurationUs(AEDrawable aeFile){
    	long duration=0;
    	for(LSOAeImageLayer item:aeFile.getImageLayers()){
        	if(item.imgId.equals(imageId)){
        		width=item.imageWidth;
        		height=item.imageHeight;
        		if(duration==0 || duration> item.getDurationUs()){
        			duration= item.getDurationUs();
        		}
        	}
        }
    	return duration;
    }
    
    /**
     * 获取视频更新器.
     * @return 返回视频更新器对象.
     */
    public final VideoUpdater getVideoUpdater() {
        return videoUpdater;
    }

    public final void setRotation(int rotation) {
        if (videoUpdater != null) {
            videoUpdater.setRotation(rotation);
        }
    }

    /**
     * The filter is converted by MathUtil.convertFilter before it reaches the updater.
     */
    public final void setFilter(VideoFilter filter) {
        if (videoUpdater != null) {
            videoUpdater.setFilter(MathUtil.convertFilter(filter));
        }
    }

    public final void setEnabled(boolean bEanble) {
        if (videoUpdater != null) {
            videoUpdater.setEnabled(bEanble);
        }
    }

    /**
     * Raises the count so that one more release is needed before the updater and the registry
     * entry are freed.
     */
    protected final void retain() {
        synchronized(this) {
            this.refCount.set(this.refCount.get() + 1);
        }
    }

    protected final void finalize() throws Throwable {
        super.finalize();
        // The released flag makes this free nothing twice if release already ran, though it still
        // lowers the count.
        release();
        LSOLog.d("LXAeUpdateVideoAsset finalize....");
    }

    /**
     * The count starts at 0, so a release without a prior retain frees at once. released makes
     * the freeing happen only once, even if the count keeps falling.
     */
    public final void release() {
        this.refCount.set(this.refCount.get() - 1);
        if (this.refCount.get() <= 0 && !this.released.get()) {
            if (videoUpdater != null) {
                videoUpdater.release();
            }
            released.set(true);
            // Removes the reservation added in the constructor, so a new asset can use this image
            // ID again.
            com.lansosdk.LanSongAe.AssetRegistry.getInstance().remove(imageId);
            LSOLog.d("LXAeUpdateVideoAsset released....");
        }
    }
}
