/*
 * Shows one news item passed as the "News" intent extra: its Title as plain text and its Content
 * rendered from HTML. The back image acts like the system back key. Any exception during setup is
 * only printed, so a missing extra or view leaves the screen without content rather than crashing.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.NewsDefault;

public class NewDefailActivity extends BaseActivity
{
	private NewsDefault news;
	private ImageView	buttonback;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setCustomTitleContentView( R.layout.new_defail );
		try
		{
			final TextView textviewtitle = (TextView) findViewById( R.id.textViewtitle );
			final TextView textviewContent = (TextView) findViewById( R.id.textViewConent );
			news = (NewsDefault) getIntent().getSerializableExtra( "News" );
			buttonback = (ImageView) findViewById( R.id.imageViewBack );
			buttonback.setOnClickListener( new View.OnClickListener()
			{

				@Override
				public void onClick( final View arg0 )
				{
					// Uses the activity's normal back handling, which by default finishes this
					// screen.
					NewDefailActivity.this.onBackPressed();
				}
			} );
			textviewtitle.setText( news.Title );
			textviewContent.setText( Html.fromHtml( news.Content ) );
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
