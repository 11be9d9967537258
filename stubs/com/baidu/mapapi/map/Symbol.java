// Stand-in for the Baidu map SDK's Symbol: how a Graphic is drawn (line colour and width in px);
// its inner Color (0-255 channels) is also used for TextItem colours.
package com.baidu.mapapi.map;

public class Symbol {

	Color lineColor;
	int lineWidth;

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}

	public class Color {

		public int red;
		public int green;
		public int blue;
		public int alpha;

		int argb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}
}
