package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox
{
	private int iconIndex;	// index of the face to use

	private String text;	// unformatted text
	private String pages[];

	
	private static final Font font;
	private static final int fontHeight, boxHeight;

	private int	pageIndex, pageCount;

	private int anchor;		// where message will be drawn, top (0) or near the bottom of stage

	private static short[] icons;   // first frame of each speaker's icon

	private int iconWidth, iconHeight;		// size of the icon frame
	private int iconX;					// position of icon on stage
	private int boxCenterY;				// position of box center on stage

	private int textX;					// position of text on stage
	private int textOffsetY;			// position of first line of text with box as reference

	
	static
	{
		// speaker names, currently unused
 		String retroNames[] = {"鲍伯:", "安迪:", "力高:", "科莫:", "对讲机佬:", "眼睛佬:", "德里克:", "尤特:", "莉娜:", "布利特:", "凯里:"};
		
		font = Screen.font;
		
		fontHeight = font.getHeight();
		
		// two lines of text plus padding
		boxHeight = (fontHeight + 1) * 2 + 5;	
	}


	public MessageBox( int faceIndex, int anchor, String text, int level )
	{
		this.iconIndex = faceIndex;
		this.anchor = anchor;

		this.text = text;

		this.level = level;
	}


	public final void layout()
	{
		iconWidth = ( GfxUtil.frameWidth( icons[ iconIndex ] ) );
		iconHeight = ( GfxUtil.frameHeight( icons[ iconIndex ] ) );
		iconX = iconWidth / 2;
		boxCenterY = boxHeight / 2;

		textX = iconWidth + 1;
		textOffsetY = ( boxHeight - ( ( fontHeight*2 + 1 ) ) ) / 2;

		// break text into separate lines making every 2 lines equal to one page
		pages = TextWrapper.wrap( text, Screen.width - iconWidth - 1, font );
		
		pageIndex = 0;
		pageCount = pages.length / 2;
		if( pages.length % 2 != 0 )
			pageCount += 1;
	}


	public final void paint( Graphics g )
	{
		int boxY;

		// top of stage, or just above the bottom of it
		if( anchor == 0 )
			boxY = 0;
		else
			boxY = Screen.height - boxHeight - fontHeight - 4;

		// box with border
		g.setClip( 0, 0, Screen.width, Screen.height );
		g.setColor( 0x00737373 );
		g.fillRect( 0, boxY, Screen.width, boxHeight );
		g.setColor( 0x00FFFFFF );
		g.drawLine( 0, boxY + boxHeight, Screen.width, boxY + boxHeight );
		g.drawLine( 0, boxY, Screen.width, boxY );

		// icon
		GfxUtil.drawFrame( g, icons[ iconIndex ], iconX, boxY + boxCenterY );

		g.setClip( 0, 0, Screen.width, Screen.height );
		g.setColor( 0x00FFFFFF );
		g.drawRect( iconX - iconWidth / 2, boxY + boxCenterY - iconHeight / 2, iconWidth, iconHeight );

		// text
		g.setClip( 0, 0, Screen.width, Screen.height );
		g.setColor( 0x00FFFFFF );
		g.setFont( font );

		for( int pi = 0; pi < 2; pi++ )
		{
			int pageLine = pi + 2 * pageIndex;
			if( pageLine < pages.length )
				g.drawString( pages[ pageLine ], textX, boxY + textOffsetY + ( pi * ( fontHeight + 1 ) ), Graphics.LEFT | Graphics.TOP );
		}
	}


	public final boolean advancePage()
	{
		if( pageIndex < pageCount - 1 )
		{
			pageIndex++;
			return false;
		}
		return true;
	}


	public int level;

	public static void loadIcons()
	{
		icons = new short[ 11 ];
		icons[ 0 ] = GfxUtil.loadFrames( 293 )[ 0 ];
		icons[ 1 ] = GfxUtil.loadFrames( 294 )[ 0 ];
		icons[ 2 ] = GfxUtil.loadFrames( 295 )[ 0 ];
		icons[ 3 ] = GfxUtil.loadFrames( 296 )[ 0 ];

		icons[ 4 ] = GfxUtil.loadFrames( 297 )[ 0 ];
		icons[ 5 ] = GfxUtil.loadFrames( 298 )[ 0 ];

		icons[ 6 ] = GfxUtil.loadFrames( 299 )[ 0 ];
		icons[ 7 ] = GfxUtil.loadFrames( 300 )[ 0 ];

		icons[ 8 ] = GfxUtil.loadFrames( 301 )[ 0 ];

		icons[ 9 ] = GfxUtil.loadFrames( 302 )[ 0 ];

		icons[ 10 ] = GfxUtil.loadFrames( 303 )[ 0 ];
	}
}
