/*
 * Lays out receipt text as a white bitmap of fixed pixel width. Lines are queued as TextLines. A
 * build method then word-wraps each line to the width, sizes the bitmap from the wrapped row
 * count, and draws the rows top to bottom in bold 28-pixel text, with the shared yOffset field
 * tracking the current baseline. A 28-pixel gap, an optional divider and blank footer space follow
 * the text; two variants also place an image above or below it.
 */
package co.evmetec.sdk.poswrapper.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class ReceiptCanvas {
	
	private final int width;
	private final Paint paint;
	private final int footerHeight;
	private ArrayList<TextLine> lines;
	private boolean drawDivider;
	/**
	 * Baseline of the last drawn row, reset by each build.
	 */
	private float yOffset;
	
	public ReceiptCanvas(int width) {
		this.width = width;
		lines = new ArrayList<>();
		
		paint = new Paint();
		paint.setTextSize(28.0f);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);
		
		// Blank space in pixels at the bottom; this constructor never enables the divider.
		footerHeight = 64;
	}
	
	public void addLine(String text) {
		lines.add(new TextLine(text));
	}
	
	public void addLine(TextLine textLine) {
		lines.add(textLine);
	}
	
	public void addKeyValueLine(String key, String value) {
		lines.add(new TextLine(key + " " + value));
	}
	
	public Bitmap buildBitmap() {
		yOffset = 0;
		// Example: lines that wrap to 4 rows give 4*28 + 28 + 64 = 204 pixels with the default
		// footer.
		int height = measureLinesHeight() + 28 + footerHeight;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		for (TextLine line: lines) {
			drawTextLine(canvas, line);
		}

		// Gap after the last row; the divider, if enabled, sits at this y, leaving footerHeight
		// blank below it.
		yOffset += 28;

		if (drawDivider) {
			Paint lPaint = new Paint();
			lPaint.setColor(Color.BLACK);
			lPaint.setStrokeWidth(2);
			canvas.drawLine(0, yOffset, width, yOffset, lPaint);
		}

		return bitmap;
	}
	
	public Bitmap buildBitmapWithImage(Bitmap image)
	{
		yOffset = 0;
        int height = measureLinesHeight() + 28 + footerHeight + image.getHeight();
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		canvas.drawBitmap(image, 0, yOffset, null);
		yOffset += image.getHeight();
		for (TextLine line: lines)
		{
			drawTextLine(canvas, line);
		}
		
		yOffset += 28;
		
		if (drawDivider)
		{
			Paint lPaint = new Paint();
			lPaint.setColor(Color.BLACK);
			lPaint.setStrokeWidth(2);
			canvas.drawLine(0, yOffset, width, yOffset, lPaint);
		}
	
		return bitmap;
	}
	
	public Bitmap buildBitmapWithImageBelow(Bitmap image)
	{
		yOffset = 0;
        int height = measureLinesHeight() + 28 + footerHeight + image.getHeight();
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		for (TextLine line: lines) {
			drawTextLine(canvas, line);
		}

		yOffset += 28;

		canvas.drawBitmap(image, 0, yOffset, null);
		yOffset += image.getHeight();

		if (drawDivider) {
			Paint lPaint = new Paint();
			lPaint.setColor(Color.BLACK);
			lPaint.setStrokeWidth(2);
			canvas.drawLine(0, yOffset, width, yOffset, lPaint);
		}

		return bitmap;
	}
	
	private int measureLinesHeight() {
		if (lines == null) {
			return 0;
		}
		
		int height = 0;
		
		for (TextLine line : lines) {
			ArrayList<String> clines = wrapText(line);
			if (clines != null) {
				// Must equal the paint's text size of 28, since drawTextLine advances by
				// getTextSize.
				height += clines.size() * 28;
			}
		}
		
		return height;
	}
	
	private void drawTextLine(Canvas canvas, TextLine line) {
		Paint paint = new Paint(this.paint);
		paint.setTextAlign(line.align);
		
		ArrayList<String> clines = wrapText(line);
		
		if (clines == null) {
			return;
		}
		
		for (String cline : clines) {
			yOffset += paint.getTextSize();
			int x = 0;
			
			// LEFT keeps x at 0; with CENTER or RIGHT the paint anchors the text at the middle or
			// at the right edge.
			switch (line.align) {
				case CENTER:
					x = width / 2;
					break;
				case RIGHT:
					x = width;
					break;
			}
			
			canvas.drawText(cline, x, yOffset, paint);
		}
	}
	
	
	private ArrayList<String> wrapText(TextLine line) {
		Paint paint = new Paint(this.paint);
		paint.setTextAlign(line.align);
		
		ArrayList<String> lines = new ArrayList<String>();
		String text = line.text;
		
		// Null or empty text yields null, so measuring and drawing both skip the line and it takes
		// zero height.
		if (text == null || text.length() < 1)
		{
			// Nothing to draw.
			return null;
		}
		
		// Example: if "alpha beta gamma" is too wide but "alpha beta" fits, the split starts at
		// the last space (index 10), emits "alpha beta", skips the space and retries with "gamma".
		while (text != null && paint.measureText(text) > width) {
			
			int i = text.lastIndexOf(" ");
			
			if (i == -1) {
			    i = text.length() - 1;
			}
			
			// When no earlier space exists, i drops one character per pass, hard-breaking a single
			// long word.
			while (paint.measureText(text, 0, i) > width) {
				// Step back and try to find an earlier space.
				i--;
				int space = text.lastIndexOf(" ", i);
				
				if (space != -1) {
					i = space;
				}
				if (i < 1) {
					// Cannot be anymore inside the line
					break;
				}
			}
			
			// A text whose first character alone exceeds the width is kept as one unwrapped row.
			if (i < 1) {
				break;
			}
			
			lines.add(text.substring(0, i));
			
			// Skip the space the line was split at, if any.
			if (text.charAt(i) == ' ') {
				i++;
			}
			if (text.length() > i) {
				text = text.substring(i);
			} else {
				text = null;
			}
			
		}
		
		if (text != null) {
			lines.add(text);
		}
		
		return lines;
	}

    public ReceiptCanvas(int width, boolean drawDivider, int footerHeight) {
        this.width = width;
        lines = new ArrayList<>();

        paint = new Paint();
        paint.setTextSize(28.0f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);

        this.drawDivider = drawDivider;
        this.footerHeight = footerHeight;
    }

	public static class TextLine {
		public String text;
		public Paint.Align align;
		
		/**
		 * Right-aligns text that starts with a Hebrew character; text must be non-null because
		 * isRightToLeft trims it.
		 */
		public TextLine(String text) {
			this.text = text;
			
			if (isRightToLeft(text)) {
				this.align = Paint.Align.RIGHT;
			} else {
				this.align = Paint.Align.LEFT;
			}
		}
		
		public TextLine(String text, Paint.Align align) {
			this.text = text;
			this.align = align;
		}
		
		/**
		 * Only the first non-whitespace character decides, so text that starts with Latin letters
		 * stays left-aligned.
		 */
		private static boolean isRightToLeft(String string) {
			string = string.trim();

			if (string.length() == 0) {
				return false;
			}

			Character.UnicodeBlock block = Character.UnicodeBlock .of(string.charAt(0));

			if (block == Character.UnicodeBlock.HEBREW) {
				return true;
			}

			return false;
		}
	}
}
