/*
 * Shows the help screen by loading the help URL string resource into a web view.
 */
package meinv3.game.ddz;

import android.webkit.WebView;

import mivedor.game.ddzdd.R;

public class Help extends Base{
	private WebView helpView;
	@Override
	protected void create() {
		setContentView(R.layout.help);
		helpView = (WebView) findViewById(R.id.help_view);
		helpView.clearView();
		helpView.loadUrl(getString(R.string.help_url));
	}
}
