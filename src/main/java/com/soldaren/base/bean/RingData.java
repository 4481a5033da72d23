/*
 * Carries one ringtone's metadata across process boundaries as a Parcelable and exposes it through
 * IRingData getters. writeToParcel and CREATOR must handle the same fields in the same order, and
 * getRid turns the string rid into a numeric id, shifting it for records with a cid but without
 * media.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.componentbase.ringtone.config.IRingData;

public class RingData implements Parcelable, IRingData {
	public String name;
	public String artist;
	public String rid;
	public String baiduURL;			//铃声下载URL
	public int score;
	public int duration;
	public int playcnt;

	//高低品铃声的字段
	public int lowAACBitrate;
	public String lowAACURL;
	public int highAACBitrate;
	public String highAACURL;

	public String mp3URL;
	public int mp3Bitrate;

	public String localPath;//本地铃声文件路径

	//彩铃相关字段
	public String cid;
	public String valid;
	public int price;
	public int hasmedia;
	public String singerId;
	public int isNew;
	//只针对电信铃声的字段
	public String ctcid;
	public String ctvalid;
	public int ctprice;
	public int cthasmedia;
	public int ctVip;
	public String ctWavUrl;

	/**
	 * String fields start empty rather than null, which getRid relies on when it calls equals on
	 * rid and cid; hasmedia starts at 1, so a new record with a cid is not shifted by getRid until
	 * hasmedia changes.
	 */
	public RingData() {
		name = "";
		artist = "";
		rid = "";
		baiduURL = "";
		lowAACURL = "";
		highAACURL = "";
		localPath = "";
		mp3URL = "";

		cid = "";
		valid = "";
		hasmedia = 1;
		singerId = "";

		ctcid="";
		cthasmedia = 0;
		ctvalid = "";
		ctWavUrl = "";
	}

	@Override
	public int describeContents() {
		// Zero: the parcel holds only strings and ints, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(artist);
		dest.writeString(rid);
		dest.writeString(baiduURL);
		dest.writeInt(score);
		dest.writeInt(duration);
		dest.writeInt(playcnt);
		dest.writeString(lowAACURL);
		dest.writeInt(lowAACBitrate);
		dest.writeString(highAACURL);
		dest.writeInt(highAACBitrate);

		dest.writeString(cid);
		dest.writeString(valid);
		dest.writeInt(price);
		dest.writeInt(hasmedia);
		dest.writeString(singerId);
		dest.writeInt(isNew);
		//dx
		dest.writeString(ctcid);
		dest.writeString(ctvalid);
		dest.writeInt(ctprice);
		dest.writeInt(cthasmedia);
		dest.writeInt(ctVip);
		dest.writeString(ctWavUrl);
		dest.writeString(mp3URL);
		dest.writeInt(mp3Bitrate);
		dest.writeString(localPath);
	}
	
	public static final Parcelable.Creator<RingData> CREATOR
			= new Parcelable.Creator<RingData>() {
		public RingData createFromParcel(Parcel in) {
			// Starts from a default record, then overwrites every field written by writeToParcel,
			// in the same sequence.
			RingData data = new RingData();
			data.name = in.readString();
			data.artist = in.readString();
			data.rid = in.readString();
			data.baiduURL = in.readString();
			data.score = in.readInt();
			data.duration = in.readInt();
			data.playcnt = in.readInt();
			data.lowAACURL = in.readString();
			data.lowAACBitrate = in.readInt();
			data.highAACURL = in.readString();
			data.highAACBitrate = in.readInt();

			data.cid = in.readString();
			data.valid = in.readString();
			data.price = in.readInt();
			data.hasmedia = in.readInt();
			data.singerId = in.readString();
			data.isNew = in.readInt();
			//dx
			data.ctcid= in.readString();
			data.ctvalid = in.readString();
			data.ctprice = in.readInt();
			data.cthasmedia = in.readInt();
			data.ctVip = in.readInt();
			data.ctWavUrl = in.readString();
			data.mp3URL = in.readString();
			data.mp3Bitrate = in.readInt();
			data.localPath = in.readString();
			return data;
		}
		
		public RingData[] newArray(int size) {
			return new RingData[size];
		}
	};

	//彩铃且没有media时，rid转换为长id（加1000000000）
	@Override
	public int getRid() {
		// Parses rid, using 0 for an empty string and for unparsable text after printing the stack
		// trace. With an empty cid the parsed value is returned as is; with a cid, values above
		// 900000000 are returned unchanged, and otherwise 1000000000 is added when hasmedia is not
		// 1. Examples: rid "123", cid set, hasmedia 0 gives 1000000123; the same with hasmedia 1
		// gives 123; rid "950000000" with a cid gives 950000000.
		int rid;
		try {
			rid = Integer.valueOf((this.rid.equals("") ? "0" : this.rid));
		}
		catch(NumberFormatException ex) {
			ex.printStackTrace();
			rid = 0;
		}
		
		// 如果是彩铃,还需要进一步判断
		if (!cid.equals("")) {
			// 已经是长id，直接返回
			if (rid > 900000000) {
				return rid;
			}
			if (hasmedia != 1) {
				rid += 1000000000;
			}
		}
		return rid;
		
	}

	@Override
	public String toString() {
		// Prints only name, artist, rid, duration, score and playcnt; URLs and carrier fields are
		// left out.
		return "name: " + name + ", artist: " + artist + ", rid: " + rid 
		    + ", duration: " + duration + ", score: " + score + ", playcnt: " + playcnt;
	}

	@Override
	public boolean hasAACUrl() {
		// Same rule as the cache record's check: high source first, and a source counts only with
		// a non-empty URL and a positive bitrate.
		if(!TextUtils.isEmpty(highAACURL) && highAACBitrate > 0)
			return true;
		else if(!TextUtils.isEmpty(lowAACURL) && lowAACBitrate > 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean hasMP3Url() {
		// True only when mp3URL is non-empty and mp3Bitrate is positive; TextUtils.isEmpty treats
		// null as empty.
		if(!TextUtils.isEmpty(mp3URL) && mp3Bitrate > 0)
			return true;
		else
			return false;
	}


	@Override
    public String getName() {
        // The getters from here on return fields directly to satisfy IRingData, so values set on
        // the public fields are visible through the interface at once.
        return name;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getBaiduURL() {
        return baiduURL;
    }

    @Override
    public int getScore() {
        return score;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getPlaycnt() {
        return playcnt;
    }

    @Override
    public int getLowAACBitrate() {
        return lowAACBitrate;
    }

    @Override
    public String getLowAACURL() {
        return lowAACURL;
    }

    @Override
    public int getHighAACBitrate() {
        return highAACBitrate;
    }

    @Override
    public String getHighAACURL() {
        return highAACURL;
    }

    @Override
    public String getMp3URL() {
        return mp3URL;
    }

    @Override
    public int getMp3Bitrate() {
        return mp3Bitrate;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String getCid() {
        return cid;
    }

    @Override
    public String getValid() {
        return valid;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getHasmedia() {
        return hasmedia;
    }

    @Override
    public String getSingerId() {
        return singerId;
    }

    @Override
    public int getIsNew() {
        return isNew;
    }

    @Override
    public String getCtcid() {
        return ctcid;
    }

    @Override
    public String getCtvalid() {
        return ctvalid;
    }

    @Override
    public int getCtprice() {
        return ctprice;
    }

    @Override
    public int getCthasmedia() {
        return cthasmedia;
    }

    @Override
    public int getCtVip() {
        return ctVip;
    }

    @Override
    public String getCtWavUrl() {
        return ctWavUrl;
    }
}
