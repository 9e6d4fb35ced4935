package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbenex.main.HomePageActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.fenbenex.util.manager.ChoiceWineDbManager;
import com.fenbenex.view.UpdateWineDatabaseDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J23: opening the choose-wine tab brings the local wine database up to date, by the changes
 * since its last update or, when the copy is too damaged, by downloading the whole file.
 */
public class J23WineDatabaseUpdateTest extends WineTestBase {

	private static SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(wineDb().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Test
	public void theTabAddsWhatTheLocalCopyLacksAndRemembersWhen() throws Exception {
		HomePageActivity home = home();
		SQLiteDatabase db = open();
		db.delete("tag_specialty", "tag_id=?", new String[] { "13" });
		db.close();

		tab(home, R.id.main_tab_1);
		waitFor(() -> !"0".equals(ChoiceWineDbManager.getInstance().getLastSaveTime().specialtyLastTime));
		String since = ChoiceWineDbManager.getInstance().getLastSaveTime().specialtyLastTime;
		assertEquals(call("wine_update_count", "last_time", 0).path("last_time").asText(), since);

		// the next opening of the app shows the label the update brought back
		ChoiceWineDbManager.getInstance().onDestroy();
		HomePageActivity again = start(HomePageActivity.class, null);
		final GridView grid = view(tab(again, R.id.main_tab_1), R.id.grid_choice_wine);
		waitFor(() -> rows(grid).contains("起泡酒"));
	}

	@Test
	public void tooManyFailedRowsOfferTheWholeFileWhichReplacesTheCopy() throws Exception {
		HomePageActivity home = home();
		ChoiceWineDbManager.getInstance();
		SQLiteDatabase db = open();
		for (int i = 1; i <= 11; i++) {
			ContentValues row = new ContentValues();
			row.put("tag_id", 900 + i);
			db.insert("error_tag_specialty", null, row);
		}
		db.close();
		ChoiceWineDbManager.getInstance().onDestroy();
		assertEquals(11, ChoiceWineDbManager.getInstance().getErrorCount());

		assertTrue(tab(home, R.id.main_tab_1) instanceof TabChoiceWineActivity);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateWineDatabaseDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		final Dialog offer = ShadowDialog.getLatestDialog();
		// the offer gives the file's size in M (the 28 KB file: 0.0M)
		String size = new java.text.DecimalFormat("##0.0")
				.format(new java.io.File("src/main/assets/heshadbsql.db").length() / 1048576f);
		assertTrue(((TextView) offer.findViewById(R.id.tv_content)).getText().toString().endsWith(" " + size + "M"));
		offer.findViewById(R.id.btn_update).performClick();

		waitFor(() -> ChoiceWineDbManager.getInstance().getErrorCount() == 0);
		waitFor(() -> ((UpdateWineDatabaseDialog) offer).getStatus() == 3);
		assertEquals(context().getString(R.string.dialog_update_wine_database_title_updated),
				((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
	}
}
