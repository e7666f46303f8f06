/*
 * Draws a labelled rectangle into its own off-screen image, then copies that image onto the owning
 * canvas's buffer and asks the canvas to repaint. Press, release, setText and setEnabled all go
 * through refresh, which re-renders and repaints. Call setBounds before the first render.
 */
package RenroNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//按钮类，供其他窗口容器类放置
public class Button 
{
	int posX;
	int posY;
	int width;
	int height;
	String text = "xxx";
	boolean enabled = true;
	boolean pressed = false;
	BaseCanvas canvas;
	Image buffer;
	Font font;
	int fontHeight;
	boolean focused = false;

	//构造函数,参数是窗口显示容器类,按钮标题,是否进入焦点
	Button(BaseCanvas canvas, String text, boolean focused)
	{
		this.canvas = canvas;
		this.text = text;
		this.focused = focused;
		this.font = Font.getDefaultFont();
		this.fontHeight = font.getHeight();
	}

	//设置按钮边界
	public void setBounds(int x, int y, int width, int height)
	{
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
	}

	//按钮渲染,在buffer中绘制出来
	public void renderBuffer()
	{
		// The image is created once, at the size set then; a later setBounds with a new size does
		// not resize it.
		if (buffer == null)
			buffer = Image.createImage(width, height);
		Graphics g = buffer.getGraphics();
		if (!enabled) 
			g.setColor(0x404040);
		else if (pressed) 
			g.setColor(0x000000);
		else 
			g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		if (enabled && !pressed) g.setColor(0x000000);
		else g.setColor(0xffffff);
		// Centres the label, e.g. width 60 and text width 20 give x = 20; a label wider than the
		// button starts at 0.
		int x = (width - font.stringWidth(text)) / 2;
		if (x < 0) x = 0;
		g.drawString(text, x, (height - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);

		g.setColor(0x000000);
		g.drawRect(0, 0, width-1, height-1);
		// A second, inner outline marks a focused button.
		if (focused)
			g.drawRect(1, 1, width-3, height-3);
	}

	//判断 x，y是否在按钮范围内
	public boolean contains(int x, int y)
	{
		// Right and bottom edges are exclusive: posX 10 with width 20 covers x 10 to 29.
		if (x >= this.posX && x < this.posX + this.width && y >= this.posY && y < this.posY + this.height)
			return true;
		return false;
	}

	//当按钮按下时调用
	public void press(int x, int y)
	{
		if (this.enabled)
		{
			this.pressed = true;
			this.refresh();
			// Makes this button the canvas's focused one; the button's own focused flag, which
			// draws the inner outline, is left unchanged.
			canvas.focused = this;
		}
	}

	//当按钮释放时调用
	public void release(int x, int y)
	{
		// Clears the pressed state even when the button is disabled.
		this.pressed = false;
		this.refresh();
	}

	//设置按钮的标题，并刷新显示
	public void setText(String text)
	{
		this.text = text;
		this.refresh();
	}

	//取得按钮的标题
	public String getText()
	{
		return this.text;
	}

	//设置按钮是否可用
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		this.refresh();	//按钮可用性改变时，刷新绘制
	}

	//按钮的刷新绘制
	public void refresh()
	{
		this.flush();
		canvas.repaint(); //调用容器的刷新绘制
	}

	//绘制到容器的缓冲中
	public void flush()
	{
		this.renderBuffer();
		// A canvas not yet painted has no buffer; its first paint draws every button.
		if (canvas.buffer == null)
			return;
		// Holds the canvas lock while drawing into its shared buffer, so other code synchronized
		// on the canvas cannot use it at the same time.
		synchronized(canvas)
		{
			canvas.buffer.getGraphics().
				drawImage(this.buffer, this.posX, this.posY, Graphics.LEFT|Graphics.TOP);
		}
	}

	//由容器的paint来绘制
	public void paint(Graphics g)
	{
		// Renders on first paint if nothing has rendered yet.
		if (buffer == null)
			renderBuffer();
		g.drawImage(buffer, this.posX, this.posY, Graphics.LEFT|Graphics.TOP);
	}
}
