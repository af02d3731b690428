/*
 * Static helpers with no shared state. The bitmap helpers each create a new ARGB_8888 bitmap and
 * draw into it through a Canvas: they mask it to rounded corners, add a fading mirror below, or
 * draw a view. drawableToBitmap is the exception: for a BitmapDrawable it returns the drawable's
 * own bitmap, which stays shared with that drawable.
 */
package tv.huan.weisp.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bitmap helpers for the tiles and video lists (a null bitmap gives null, since an image may not
 * be loaded yet), the network check and the Youku id of a play page address.
 */
public class Tools {

	// 优酷播放页地址 http://v.youku.com/v_show/id_<youku id>.html
	private static final Pattern YOUKU_ID = Pattern.compile("id_([^./?]+)\\.html");

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size reports -1, and createBitmap rejects sizes below 1,
		// so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isAvailable, not isConnected, so a network that could connect also counts.
		return info != null && info.isAvailable();
	}

	public static String getYouku_id(String url) {
		if (url == null) {
			return null;
		}
		// find searches anywhere in the address. The group is the text between "id_" and ".html"
		// and may not contain '.', '/' or '?'. Example: ".../id_XAbc12.html?x=1" gives "XAbc12",
		// and an address without that part gives null.
		Matcher m = YOUKU_ID.matcher(url);
		return m.find() ? m.group(1) : null;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. With SRC_IN, the bitmap drawn next shows
		// only where the mask is opaque, so the corners outside it stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The bitmap with its mirror image below it, gap pixels apart; the mirror is percentage of the
	 * height and fades out downwards.
	 */
	public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap, int gap, float percentage) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// At least one row, because createBitmap rejects zero height. Example: height 200 and
		// percentage 0.25 give 50 mirrored rows taken from rows 150 to 199 and flipped, so row 199
		// comes first below the gap.
		int reflectionHeight = Math.max((int) (height * percentage), 1);
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height - reflectionHeight, width,
				reflectionHeight, matrix, false);
		// In that example the output is 200 + gap + 50 rows tall. The gap rows stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + gap, 0, output.getHeight(), 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the mirror's pixels scaled by the shader's alpha. That alpha falls from
		// 0x70 at the top of the mirror to zero at the bottom, and the rectangle covers the mirror
		// only.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, output.getHeight(), paint);
		return output;
	}

	/**
	 * A picture of the view as drawn now; null while it has no size.
	 */
	public static Bitmap viewToBitmap(View view, int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The view draws into a bitmap of the given size, and anything outside width x height is
		// cut off.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
