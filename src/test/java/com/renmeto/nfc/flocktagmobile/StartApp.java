package com.renmeto.nfc.flocktagmobile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): starts the backend stand-in, launches the app under Robolectric
 * as Android does, prints the text of the topmost window and saves it as target/screen.png.
 * Its name keeps it out of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws IOException {
		System.out.println("Backend stand-in at " + server.baseUrl());
		launch();
		waitFor("the first screen", () -> topDialog() != null && topDialog().isShowing());
		Dialog top = topDialog();
		View root = top.getWindow().getDecorView();
		System.out.println("---- screen (" + top.getClass().getSimpleName() + ") ----");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- saved target/screen.png ----");
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			System.out.println("[" + (e.length() > 0 ? e.getText() : e.getHint()) + "]");
		} else if (v instanceof TextView && ((TextView) v).length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
