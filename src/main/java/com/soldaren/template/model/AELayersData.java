/*
 * Carries a nested layer description between Android components as a Parcelable: AELayersData
 * holds nm, ty and a T, a T holds a D, a D holds a list of K, and each K holds one S with two
 * strings, an int and a float list. Each level writes and reads only its own fields and hands the
 * next level to writeParcelable or readParcelable, so one parcel call on the root walks the whole
 * chain. Every constructor taking a Parcel must read fields in exactly the order its writeToParcel
 * writes them, or each later field gets the wrong bytes.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// 字段名与json中的键一致，按名称反射解析，不可改名。
public class AELayersData implements Parcelable {
	public String nm;
	public int ty;
	public T t;

	public AELayersData() {}

	/**
	 * Reads string, int, then the nested T, matching writeToParcel, and passes T's class loader so
	 * the nested CREATOR can be found.
	 */
	protected AELayersData(Parcel in) {
		nm = in.readString();
		ty = in.readInt();
		t = in.readParcelable(T.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nm);
		dest.writeInt(ty);
		dest.writeParcelable(t, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AELayersData> CREATOR = new Creator<AELayersData>() {
		@Override
		public AELayersData createFromParcel(Parcel in) {
			return new AELayersData(in);
		}

		@Override
		public AELayersData[] newArray(int size) {
			return new AELayersData[size];
		}
	};

	public static class T implements Parcelable {

		public D d;

		public T() {}

		protected T(Parcel in) {
			d = in.readParcelable(D.class.getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(d, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<T> CREATOR = new Creator<T>() {
			@Override
			public T createFromParcel(Parcel in) {
				return new T(in);
			}

			@Override
			public T[] newArray(int size) {
				return new T[size];
			}
		};

		public static class D implements Parcelable {

			public List<K> k;

			public D() {}

			/**
			 * createTypedArrayList pairs with writeTypedList below: items carry no class name, so
			 * each K is rebuilt through K.CREATOR, and a null list written there comes back as
			 * null.
			 */
			protected D(Parcel in) {
				k = in.createTypedArrayList(K.CREATOR);
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeTypedList(k);
			}

			@Override
			public int describeContents() {
				return 0;
			}

			public static final Creator<D> CREATOR = new Creator<D>() {
				@Override
				public D createFromParcel(Parcel in) {
					return new D(in);
				}

				@Override
				public D[] newArray(int size) {
					return new D[size];
				}
			};

			/**
			 * A K wraps a single S, parcelled as a nested Parcelable so that a null s also
			 * survives the round trip as null.
			 */
			public static class K implements Parcelable {

				public S s;

				public K() {}

				protected K(Parcel in) {
					s = in.readParcelable(S.class.getClassLoader());
				}

				@Override
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeParcelable(s, flags);
				}

				@Override
				public int describeContents() {
					return 0;
				}

				public static final Creator<K> CREATOR = new Creator<K>() {
					@Override
					public K createFromParcel(Parcel in) {
						return new K(in);
					}

					@Override
					public K[] newArray(int size) {
						return new K[size];
					}
				};

				public static class S implements Parcelable {

					public String f;
					public int s;
					public String t;
					public List<Float> fc;

					public S() {}

					/**
					 * fc gets a fresh ArrayList that readList then fills in place, so after
					 * unparceling fc is a list object rather than null, whatever was written.
					 */
					protected S(Parcel in) {
						f = in.readString();
						s = in.readInt();
						t = in.readString();
						fc = new ArrayList<>();
						in.readList(fc, Float.class.getClassLoader());
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {
						dest.writeString(f);
						dest.writeInt(s);
						dest.writeString(t);
						dest.writeList(fc);
					}

					@Override
					public int describeContents() {
						return 0;
					}

					public static final Creator<S> CREATOR = new Creator<S>() {
						@Override
						public S createFromParcel(Parcel in) {
							return new S(in);
						}

						@Override
						public S[] newArray(int size) {
							return new S[size];
						}
					};

				}

			}

		}

	}

}
