/*
 * Covers SubjectActivity in three uses. The home screen's second-kill item lists its team without
 * any request. The slide and ad-slot topics are fetched from the test server. A topic whose
 * request fails, or whose answer is not a product list, leaves the loading view up with its error
 * label. The failure tests set CacheManager's selected AdInfo and the HttpInterface domain before
 * building the activity, so its first load already uses them.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.AdInfo;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SubjectActivityTest extends AppTestBase {

	@Test
	public void secondKillSlotListsItsTeamsAndARowOpensTheProduct() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The second-kill block is clicked only once its name shows 1元秒杀粤式早茶, so the activity
		// opens with that team.
		waitFor(() -> home.findViewById(R.id.second_name) != null
				&& text(home, R.id.second_name).equals("1元秒杀粤式早茶"));
		home.findViewById(R.id.second_kill_item).performClick();

		SubjectActivity subject = next(home);
		// Nothing covers the list: second kill needs no request.
		assertEquals(View.GONE, subject.findViewById(R.id.subject_loading_view).getVisibility());
		ListView list = (ListView) subject.findViewById(R.id.subject_list_view);
		assertEquals(Arrays.asList("1元秒杀粤式早茶"), titles(list));

		// Row 0 opens the product page, whose name is the product 粤式早茶 rather than the team's
		// title.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Activity product = next(subject);
		waitFor(() -> text(product, R.id.product_name).equals("粤式早茶"));
	}

	@Test
	public void slideAndAdSlotOpenTheirTopicsFromTheServer() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewPager slides = (ViewPager) home.findViewById(R.id.home_view_pager);
		waitFor(() -> slides.getAdapter() != null);
		// slide() reads AdInfo tags from the pager's child views, so 100 ms of main-thread work
		// runs first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The first slide is special "1", whose answer is a plain product list.
		slide(slides, "1").performClick();
		Activity special = next(home);
		assertEquals(Arrays.asList("老北京铜锅涮肉", "海鲜自助晚餐", "川味火锅"), results(special));

		// The second ad slot is topic "2", a paged list; its rows hand the product over.
		home.findViewById(R.id.slot2).performClick();
		Activity topic = next(home);
		assertEquals(Arrays.asList("卤煮火烧", "KTV欢唱三小时", "2D电影票"), results(topic));
		ListView list = (ListView) topic.findViewById(R.id.subject_list_view);
		// Position 1 is the second row, KTV欢唱三小时, and the product page it opens carries that name.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("KTV欢唱三小时", text(next(topic), R.id.product_name));
	}

	@Test
	public void failedTopicShowsTheErrorWhichATapRetries() {
		CacheManager.INSTANCE.setSelectAdInfo(HttpUtil.fromJson(
				"{\"id\":\"3\",\"action\":\"/Special/topic\"}", AdInfo.class));
		// Nothing answers on port 1 of the loopback address, so the request fails and the label
		// reads 网络连接失败.
		HttpInterface.INSTANCE.setDomain("http://127.0.0.1:1", "/appapi/api.php?s=");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class);
		intent.putExtra(SubjectActivity.KEY_TYPE, SubjectActivity.TYPE_VALUE_TOPIC);
		final SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
		waitFor(() -> text(subject, R.id.loading_status_label).equals("网络连接失败"));

		// The domain points back at the test server before the tap on the loading view, so the
		// retry returns topic 3's two products.
		HttpInterface.INSTANCE.setDomain(server().url(), "/appapi/api.php?s=");
		subject.findViewById(R.id.subject_loading_view).performClick();
		assertEquals(Arrays.asList("精致洗车", "商务大床房"), results(subject));
	}

	@Test
	public void topicAnswerThatDoesNotParseShowsTheError() {
		// The help page answers HTML, not a product list.
		CacheManager.INSTANCE.setSelectAdInfo(HttpUtil.fromJson(
				"{\"id\":\"3\",\"action\":\"/Pages/help\"}", AdInfo.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class);
		intent.putExtra(SubjectActivity.KEY_TYPE, SubjectActivity.TYPE_VALUE_TOPIC);
		final SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
		// An HTML answer shows the same label as a network failure, and the loading view stays
		// visible over the list.
		waitFor(() -> text(subject, R.id.loading_status_label).equals("网络连接失败"));
		assertEquals(View.VISIBLE, subject.findViewById(R.id.subject_loading_view).getVisibility());
	}

	private static View slide(ViewPager pager, String id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Slides are matched by the id of the AdInfo that each pager child carries as its tag.
			if (id.equals(((AdInfo) pager.getChildAt(i).getTag()).getId())) {
				return pager.getChildAt(i);
			}
		}
		// An AssertionError reports a missing slide as a test failure.
		throw new AssertionError("no slide " + id);
	}
}
