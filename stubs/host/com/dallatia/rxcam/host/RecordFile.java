package com.dallatia.rxcam.host;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for the vendor SDK's media files and decoder: the SDK's own recording format (a
 * header, then one record per frame: timestamp in microseconds, frame number, audio flag; each
 * frame is flushed, so the file grows while recording) and the picture of a frame, which the
 * snapshot call writes as a PNG.
 */
public class RecordFile {

	private static final byte[] MAGIC = "SDKREC1\n".getBytes();

	/** What a frame shows: its channel, size, number and time. */
	public static class Frame {
		public int channel, width, height, seq;
		public long pts;
		public boolean audio;

		public Frame(int channel, int width, int height, int seq, long pts, boolean audio) {
			this.channel = channel;
			this.width = width;
			this.height = height;
			this.seq = seq;
			this.pts = pts;
			this.audio = audio;
		}
	}

	/** A recording in progress; add() appends a frame of the recorded stream. */
	public static class Writer {
		private final DataOutputStream out;

		public Writer(String path, Frame first) throws IOException {
			out = new DataOutputStream(new FileOutputStream(path));
			out.write(MAGIC);
			out.writeInt(first.channel);
			out.writeInt(first.width);
			out.writeInt(first.height);
			out.flush();
		}

		public void add(Frame f) {
			try {
				out.writeLong(f.pts);
				out.writeInt(f.seq);
				out.writeByte(f.audio ? 1 : 0);
				out.flush();
			} catch (IOException e) {
				System.err.println("RecordFile: " + e);
			}
		}

		public void close() {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/** The frames of a recording, in file order; null when the file is not one. */
	public static List<Frame> read(String path) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			byte[] magic = new byte[MAGIC.length];
			in.readFully(magic);
			if (!new String(magic).equals(new String(MAGIC))) {
				return null;
			}
			int channel = in.readInt(), width = in.readInt(), height = in.readInt();
			List<Frame> frames = new ArrayList<Frame>();
			try {
				while (true) {
					long pts = in.readLong();
					int seq = in.readInt();
					boolean audio = in.readByte() == 1;
					frames.add(new Frame(channel, width, height, seq, pts, audio));
				}
			} catch (EOFException end) {
			}
			return frames;
		} catch (IOException e) {
			return null;
		}
	}

	/** Draws the frame (a colour per channel, a bar moving with the frame number, the seconds as a bit strip) into a PNG at path. */
	public static boolean writePng(Frame f, String path) {
		BufferedImage image = new BufferedImage(f.width, f.height, BufferedImage.TYPE_INT_RGB);
		int background = java.awt.Color.HSBtoRGB((f.channel * 0.13f) % 1f, 0.6f, 0.8f);
		int bar = (f.seq * 4) % f.width;
		long secs = f.pts / 1000000;
		int cell = f.width / 32;
		for (int y = 0; y < f.height; y++) {
			for (int x = 0; x < f.width; x++) {
				int rgb = background;
				if (x >= bar && x < bar + 8) {
					rgb = 0xffffff;
				} else if (y < cell && x / cell < 32) {
					rgb = ((secs >> (31 - x / cell)) & 1) == 1 ? 0xffffff : 0;
				}
				image.setRGB(x, y, rgb);
			}
		}
		try {
			return ImageIO.write(image, "png", new File(path));
		} catch (IOException e) {
			return false;
		}
	}
}
