/*
 * Data holder that the native detection methods return, one per face. Landmarks are stored as a
 * flat array and unpacked into points on demand.
 */
package com.qihoo.faceapi.util;

import android.graphics.PointF;
import android.graphics.Rect;

public class QhFaceInfo 
{
	//开放参数
	public Rect faceRect = new Rect();		 //人脸框
	
	//隐私参数
	public float[] points = new float[100*2]; //人脸关键点
	public int pointsNum = 0;			     //实际取点数
	public int id = 0;						//人脸ID
	public float score = 0;				    //人脸分数
	public String name;						//识别结果
	public int gender;						//性别
	public float probFemale;				//是女性的可信度
	public float probMale;					//是男性的可信度
	public int age;							//年龄
	public int glass;						//眼镜
	public int look;
	public int smile;

	//得到人脸关键点的数组
	public PointF[] getPointsArray() {
		// Reads pointsNum pairs from the flat array, taking point i from points[2i] and
		// points[2i+1]. pointsNum must not exceed 100, because the array holds 200 floats.
		PointF[] pfArray = new PointF[pointsNum];
		for(int i=0; i<pointsNum; i++){
			pfArray[i] = new PointF();
			pfArray[i].x = points[2*i];
			pfArray[i].y = points[2*i+1];
		}
		
		return pfArray;
	}
}
