/*
 * Rearranges the chroma planes of 4:2:0 YUV frames between planar and interleaved layouts. Factory
 * methods return either the identity base class or an anonymous subclass, and createForColorFormat
 * picks one from a MediaCodec color format and the TV flag. Each converter copies the width*height
 * luma bytes unchanged and rewrites only the following width*height/2 chroma bytes into a buffer
 * owned by the instance and reused across calls. Input must hold at least width*height*3/2 bytes,
 * or the array copies throw.
 */
package com.gensee.media;

import android.media.MediaCodecInfo;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;

public class ColorFormatConversion {

	private static final String TAG = "ColorFormatConversion";
	/**
	 * Output buffer reused by successive calls on one instance: callers get this same array back,
	 * so the next conversion overwrites the previous result.
	 */
	protected byte[] tmpData = null;

	public static ColorFormatConversion createConversion() {
		return new ColorFormatConversion();
	}

	/**
	 * Entry point; subclasses normally override onConvert, and the base returns the input array
	 * itself.
	 */
	public byte[] convert(byte[] data, int width, int height) {
		return onConvert(data, width, height);
	}

	/**
	 * Reallocates only when the required size changes; staying at 640x480 keeps one 460800-byte
	 * array.
	 */
	protected void createTmpBuffer(int length) {
		if (tmpData == null || tmpData.length != length) {
			tmpData = new byte[length];
		}
	}

	/**
	 * Formats not listed get the identity converter, so the data passes through untouched.
	 */
	public static ColorFormatConversion createForColorFormat(int colorFormat) {
		ColorFormatConversion conversion = null;
		switch (colorFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			if (GenseeConfig.isTV) {
				// 机顶盒采用NV21->I420格式。
				conversion = createNV21ToI420();
			} else {
				// 其它设备采用YV12->I420格式。
				conversion = createYV12ToI420();
			}
			break;
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			if (GenseeConfig.isTV) {
				// 机顶盒采用NV12->SemiI420格式。
				conversion = createNV12ToSemiI420();
			} else {
				// 其它设备采用YV12->SemiI420格式。
				conversion = createYV12ToSemiI420();
			}
			break;
		default:
			conversion = createConversion();
			break;
		}
		return conversion;
	}

	/**
	 * YV12->I420
	 */
	public static ColorFormatConversion createYV12ToI420() {
		GenseeLog.d(TAG, "createYV12ToI420");
		return new ColorFormatConversion() {
			// Overrides convert itself rather than onConvert; for 4x4 (length 16) it copies Y
			// 0-15, source 20-23 to 16-19 and source 16-19 to 20-23, swapping the two quarter-size
			// planes.
			public byte[] convert(byte[] data, int width, int height) {
				final int length = width * height;
				createTmpBuffer(length * 3 / 2);
				System.arraycopy(data, 0, tmpData, 0, length);
				System.arraycopy(data, length + length / 4, tmpData, length, length / 4);
				System.arraycopy(data, length, tmpData, length + length / 4, length / 4);
				return tmpData;
			}
		};
	}

	/**
	 * YV12->I420(SemiPlanar)
	 */
	public static ColorFormatConversion createYV12ToSemiI420() {
		GenseeLog.d(TAG, "createYV12ToSemiI420");
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				final int length = width * height;
				createTmpBuffer(length * 3 / 2);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, length);
				// 将U，V分量转成UV交替。
				for (int i = 0; i < length / 4; ++i) {
					// For 4x4 and i=0, tmp[16]=data[20] and tmp[17]=data[16], so the second source
					// plane fills even bytes and the first fills odd bytes.
					tmpData[length + i * 2 + 1] = data[length + i];
					tmpData[length + i * 2] = data[length + length / 4 + i];
				}
				return tmpData;
			}
		};
	}

	/**
	 * NV12->I420(SemiPlanar)
	 */
	public static ColorFormatConversion createNV12ToSemiI420() {
		GenseeLog.d(TAG, "createNV12ToSemiI420");
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				final int length = width * height;
				final int dataLength = length * 3 / 2;
				createTmpBuffer(dataLength);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, length);
				// 将U，V交换位置。
				for (int i = length; i < dataLength; i += 2) {
					// Swaps each chroma byte pair, so for 4x4 source bytes 16,17 come out as
					// 17,16.
					tmpData[i] = data[i + 1];
					tmpData[i + 1] = data[i];
				}
				return tmpData;
			}
		};
	}

	/**
	 * NV12->YV12
	 */
	public static ColorFormatConversion createNV12ToYV12() {
		GenseeLog.d(TAG, "createNV12ToYV12");
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				final int length = width * height;
				final int dataLength = length * 3 / 2;
				// Even chroma bytes fill the plane right after Y and odd ones the next; for 4x4,
				// data[16], 18, 20 and 22 land in 16-19.
				final int lengthOfUV = length / 4;
				createTmpBuffer(dataLength);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, length);
				// 将UV交替变V，U交替。
				for (int i = 0; i < lengthOfUV; i++) {
					tmpData[length + i] = data[length + i * 2];
					tmpData[length + lengthOfUV + i] = data[length + i * 2 + 1];
				}
				return tmpData;
			}
		};
	}

	/**
	 * NV21->YV12
	 */
	public static ColorFormatConversion createNV21ToYV12() {
		GenseeLog.d(TAG, "createNV21ToYV12");
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				final int length = width * height;
				final int dataLength = length * 3 / 2;
				// Same split as above: even chroma bytes go to the first plane after Y, odd bytes
				// to the second.
				final int lengthOfUV = length / 4;
				createTmpBuffer(dataLength);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, length);
				// 将VU交替变V，U交替。
				for (int i = 0; i < lengthOfUV; i++) {
					tmpData[length + i] = data[length + i * 2];
					tmpData[length + lengthOfUV + i] = data[length + i * 2 + 1];
				}
				return tmpData;
			}
		};
	}

	/**
	 * NV12->I420
	 */
	public static ColorFormatConversion createNV12ToI420() {
		GenseeLog.d(TAG, "createNV12ToI420");
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				final int ySize = width * height;
				// Odd chroma bytes fill the first plane and even ones the second; for 4x4,
				// data[17], 19, 21 and 23 land in 16-19.
				final int uvSize = ySize / 4;
				final int finalSize = ySize * 3 / 2;
				createTmpBuffer(finalSize);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, ySize);
				// 将UV交替变U，V交替。
				for (int i = 0; i < uvSize; i++) {
					tmpData[ySize + i] = data[ySize + i * 2 + 1];
					tmpData[ySize + uvSize + i] = data[ySize + i * 2];
				}
				return tmpData;
			}
		};
	}

	/**
	 * NV21->I420
	 */
	public static ColorFormatConversion createNV21ToI420() {
		GenseeLog.d(TAG, "createNV21ToI420");
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				final int ySize = width * height;
				// Same order as the NV12 variant: odd bytes to the first plane, even bytes to the
				// second.
				final int uvSize = ySize / 4;
				final int finalSize = ySize * 3 / 2;
				createTmpBuffer(finalSize);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, ySize);
				// 将VU交替变U，V交替。
				for (int i = 0; i < uvSize; i++) {
					tmpData[ySize + i] = data[ySize + i * 2 + 1];
					tmpData[ySize + uvSize + i] = data[ySize + i * 2];
				}
				return tmpData;
			}
		};
	}

	/**
	 * I420->SemiPlanar
	 */
	public static ColorFormatConversion createI420ToSemiI420() {
		return new ColorFormatConversion() {
			@Override
			protected byte[] onConvert(byte[] data, int width, int height) {
				// Reverse of the splits above: the first plane goes to even bytes and the second
				// plane to odd bytes.
				final int length = width * height;
				final int dataLength = length * 3 / 2;
				createTmpBuffer(dataLength);
				// 复制Y分量。
				System.arraycopy(data, 0, tmpData, 0, length);
				// 将U，V交替。
				for (int i = 0; i < length / 4; ++i) {
					tmpData[length + i * 2] = data[length + i];
					tmpData[length + i * 2 + 1] = data[length + length / 4 + i];
				}
				return tmpData;
			}
		};
	}

	/**
	 * Identity: returns the caller's array, not a copy, and ignores width and height.
	 */
	protected byte[] onConvert(byte[] data, int width, int height) {
		return data;
	}

}
