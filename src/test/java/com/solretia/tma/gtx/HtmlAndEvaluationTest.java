package com.solretia.tma.gtx;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HtmlActivity's local pages, and the rows DataAdapter gives EvaluationActivity. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAndEvaluationTest extends ProfileAppTest {

	static String page(HtmlActivity html) {
		return Shadows.shadowOf((WebView) html.findViewById(R.id.order_detail_webView)).getLastLoadedUrl();
	}

	@Test
	public void pagesShowCloseAndPassOnTheirAlerts() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.register);
		PreRegisterActivity register = open(login, PreRegisterActivity.class);
		click(register, R.id.sale_rual);
		HtmlActivity rules = open(register, HtmlActivity.class);
		assertEquals("file:///android_asset/rual_page.html", page(rules));
		rules.getAssets().open("rual_page.html").close();
		WebView web = (WebView) rules.findViewById(R.id.order_detail_webView);
		assertTrue(web.getSettings().getJavaScriptEnabled());

		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object done = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, done));
		assertTrue(Shadows.shadowOf(web).getWebChromeClient().onJsAlert(web, page(rules), "请先阅读协议", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("请先阅读协议", Shadows.shadowOf(alert).getMessage().toString());
		click(rules, R.id.back_web);
		assertTrue(rules.isFinishing());

		HtmlActivity service = start(HtmlActivity.class, new Intent().putExtra("HTML_PAGE", "cs_page")); // as MainPageActivity opens it
		assertEquals("file:///android_asset/cs_page.html", page(service));
		service.getAssets().open("cs_page.html").close();
	}

	@Test
	public void evaluationRowsKeepTheirOwnChoiceWhenRedrawn() {
		login("13800000001");
		EvaluationActivity evaluation = start(EvaluationActivity.class, null);
		ListView list = (ListView) evaluation.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		View first = rows.getView(0, null, list);
		RadioButton middle = (RadioButton) first.findViewById(R.id.radiobutton2);
		assertEquals("一般", middle.getText().toString());
		middle.performClick();
		assertEquals("一般", ((Map) rows.getItem(0)).get("integral"));

		View second = rows.getView(1, first, list); // the first row's view drawn again for the second row
		assertEquals(-1, ((RadioGroup) second.findViewById(R.id.radiogroup1)).getCheckedRadioButtonId());
		assertNull(((Map) rows.getItem(1)).get("integral"));
		assertEquals("一般", ((Map) rows.getItem(0)).get("integral"));
		View again = rows.getView(0, second, list);
		assertTrue(((RadioButton) again.findViewById(R.id.radiobutton2)).isChecked());
	}
}
