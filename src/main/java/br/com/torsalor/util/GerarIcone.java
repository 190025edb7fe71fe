/*
 * Builds device marker bitmaps by stacking a blue name label above an image, either a ready bitmap
 * or a Base64 photo framed inside a marker drawable. getTextocomFundo makes the 40-pixel label
 * whose width becomes the width of the final image, and the getIconeComTexto overloads allocate a
 * canvas for label, gap and image. decodeString2Bitmap and getIconePersonalizado feed the photo
 * path, and getResizedBitmap scales a bitmap.
 */
package br.com.torsalor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import br.com.torsalor.R;

public class GerarIcone {

    public Bitmap getIconeComTexto(Resources resource, String nomeDispositivo, Bitmap entrada) {
        Bitmap textocomFundo, bitmap;

        textocomFundo = getTextocomFundo(resource, nomeDispositivo);

        // Height is image height plus a 10-pixel gap plus the 40-pixel label; the image is drawn
        // at y 40, right under the label, at x equal to half the label width minus 36, e.g. 64 for
        // a 200-pixel label.
        bitmap = Bitmap.createBitmap(
                textocomFundo.getWidth(),
                entrada.getHeight() + 10 + textocomFundo.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw text background
        Paint paint = new Paint();
        canvas.drawBitmap(textocomFundo, 0, 0, paint);
        canvas.drawBitmap(entrada, textocomFundo.getWidth() / 2 - 36, 40, null);

        return bitmap;
    }

    public Bitmap getTextocomFundo(Resources resources, String nomeDispositivo) {

        Bitmap bitmap;
        int tamanhoLetras = 26;
        // Width grows 26 pixels per character with a 200-pixel floor: "Car" gives 78 and is raised
        // to 200, while a 12-character name gives 312.
        int tamanhoTexto = nomeDispositivo.length() * tamanhoLetras;
        tamanhoTexto = (tamanhoTexto < 200) ? 200: tamanhoTexto ;

        bitmap = Bitmap.createBitmap(
                tamanhoTexto,
                40,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        int sizeFonte = 48;
        paint.setTextSize(sizeFonte);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);

        canvas.drawColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(nomeDispositivo, 10, 35, paint);
        canvas.drawBitmap(bitmap, canvas.getWidth(), 10 , null);
        return bitmap;
    }

    public Bitmap getIconeComTexto(Resources resource, String nomeDispositivo, String fotoVeiculo, int marcador) {

        Bitmap bitmap, textocomFundo;

        // The photo is decoded first, with the launcher icon as fallback, then framed by
        // getIconePersonalizado before being drawn over the label.
        bitmap = decodeString2Bitmap(resource, fotoVeiculo);
        textocomFundo = getTextocomFundo(resource, nomeDispositivo);

        Bitmap bmOverlay = Bitmap.createBitmap(
                textocomFundo.getWidth(),
                bitmap.getHeight() + 10 + textocomFundo.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        // Draw text background
        Paint paint = new Paint();
        canvas.drawBitmap(textocomFundo, 0, 0, paint);
        Bitmap iconePersonalizado = getIconePersonalizado(resource, bitmap, marcador);
        canvas.drawBitmap(iconePersonalizado, canvas.getWidth() / 2 - 140, 0, null);

        return bmOverlay;
    }

    public Bitmap decodeString2Bitmap(Resources resources, String fotoDispositivo) {
        Bitmap bitmap;

        // decode Base64 image into bitmap, falling back to the launcher icon
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // Strings of ten characters or fewer count as no photo and get the launcher icon; any
            // exception, such as a null string or invalid Base64, or bytes that are no image, take
            // the same fallback.
            if(fotoDispositivo.length() > 10) {
                byte[] decodeString = Base64.decode(fotoDispositivo, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
            }
        }catch (Exception e){
            bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        }

        return bitmap;
    }

    public Bitmap getIconePersonalizado(Resources resource, Bitmap devicePhoto, int marcador) {
        Bitmap gps = BitmapFactory.decodeResource(resource, marcador);

        // Fixed 230 by 225 canvas: the marker drawable starts at y 50 and the photo, drawn after
        // it and so on top, is inset at x 27, y 75.
        Bitmap bmOverlay = Bitmap.createBitmap(230, 225,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(gps, 0, 50, null);
        canvas.drawBitmap(devicePhoto, 27, 75, null);

        return bmOverlay;
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create matrix for manipulation
        matrix.postScale(scaleWidth, scaleHeight);
        // resize bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        // release the original bitmap, unless createBitmap handed it back unchanged
        if (resizedBitmap != bm) {
            bm.recycle();
        }

        return resizedBitmap;
    }
}
