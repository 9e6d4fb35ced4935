package com.fenbenex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own shadows fake TabHost and TabActivity (their tabs never start); these empty
 * shadows take their place, so the platform's real code starts each tab's activity as on a device.
 */
public class RealTabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
		@RealObject
		TabHost realTabHost;

		/** ShadowView's constructor would run View's alone: TabHost's own (its tab layout) must run. */
		@Implementation
		protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			Shadow.invokeConstructor(TabHost.class, realTabHost, ClassParameter.from(Context.class, context),
					ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
					ClassParameter.from(int.class, defStyleRes));
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** ShadowActivity answers getParent() from its own field: a tab's activity must see its home. */
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		Activity realActivity;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}
}
