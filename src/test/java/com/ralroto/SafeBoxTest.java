/*
 * Runs the hall's safe-box dialog: opening the box with a password, depositing and withdrawing
 * coins, changing the password, and a wrong password. login seeds an account in the shared
 * Accounts store with coins, a deposit and a hashed box password. It then enters the hall, waits
 * until the hall's player and safeFlag show those values, and opens the dialog into box. Every
 * other helper acts on box, so login must run first in each test. Each check looks at both the
 * toast and the stored account record.
 */
package com.ralroto;

import static com.ralroto.Harness.waitFor;
import static com.ralroto.Harness.waitForToast;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tools.MD5;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SafeBoxTest {
	private PhoneMajiongActivity hall;
	private Dialog box;
	/**
	 * Starts at 0, so the first confirm in a test does not wait.
	 */
	private long lastConfirm;

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	/** A fresh account on the stand-in (password 123456), logged in, its safe box shown; boxPwd null = not opened. */
	private Accounts.Account login(String name, long coins, long deposit, String boxPwd) {
		Accounts.shared().add(name, name, "123456");
		Accounts.Account a = Accounts.shared().find(name);
		a.coins = coins;
		a.deposit = deposit;
		// The box password is stored hashed, as the server's record holds it. A null password
		// means the box has not been opened.
		a.boxPwd = boxPwd == null ? null : hash(boxPwd);
		hall = Harness.enterHall(name, "123456");
		// Waiting for the hall to show the seeded state means the dialog opens on current values
		// rather than stale ones.
		waitFor("the safe-box state", () -> hall.safeFlag == (boxPwd != null) && hall.player.deposit == deposit
				&& hall.player.coin == coins, 10000);
		hall.findViewById(R.id.safeboxButton).performClick();
		box = ShadowDialog.getLatestDialog();
		return a;
	}

	private static String hash(String pwd) {
		// The box password is hashed twice with MD5, the same scheme as the login password.
		return MD5.getMD5(MD5.getMD5(pwd));
	}

	private void click(int id) {
		box.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) box.findViewById(id)).setText(text);
	}

	/** Confirm buttons ignore a click within 1.5 s of the last one. */
	private void confirm(int id) {
		// The wait requires 1.6 s, giving a 0.1 s margin over the 1.5 s guard.
		waitFor("the confirm pause", () -> System.currentTimeMillis() - lastConfirm > 1600, 5000);
		lastConfirm = System.currentTimeMillis();
		click(id);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void firstOpenSetsThePassword() {
		Accounts.Account a = login("sbopen", 30000, 0, null);
		// Depositing into a box that is not yet open is refused with a toast.
		click(R.id.safebox_safemoney1);
		waitForToast("您还没有开通保险柜,请先开通!", 2000);
		click(R.id.safebox_open);
		type(R.id.safebox_openbox_edt1, "box123");
		type(R.id.safebox_openbox_edt2, "box123");
		confirm(R.id.safebox_openbox_confirm);
		waitForToast("密码设置成功,保险柜已开通!", 10000);
		assertEquals(hash("box123"), a.boxPwd);
		waitFor("the opened box", () -> box.findViewById(R.id.safebox_main_set).getVisibility() == View.VISIBLE, 5000);
		// A newly opened box shows a balance of "0".
		assertEquals("0", text(box.getWindow().getDecorView(), R.id.safebox_title_money));
	}

	@Test
	public void depositKeeps10000InHandAndWithdrawBringsCoinsBack() {
		Accounts.Account a = login("sbmoney", 50000, 0, "box123");
		click(R.id.safebox_safemoney2);
		// Twenty digits exceed the long range, and the amount is refused as invalid.
		type(R.id.safebox_safemoney_edt1, "99999999999999999999");
		confirm(R.id.safebox_safemoney_confirm);
		waitForToast("请输入正确的存款金额!", 2000);
		// Depositing 40001 of 50000 would leave 9999 in hand, one below the 10000 floor.
		// Depositing 40000 leaves exactly 10000 and is accepted.
		type(R.id.safebox_safemoney_edt1, "40001");
		confirm(R.id.safebox_safemoney_confirm);
		waitForToast("存款金额已超出允许的额度(现金须留至少1万)!", 2000);
		type(R.id.safebox_safemoney_edt1, "40000");
		confirm(R.id.safebox_safemoney_confirm);
		waitForToast("存款成功!", 10000);
		waitFor("the hall label after the deposit", () -> "10000".equals(text(hall.getWindow().getDecorView(), R.id.textMoney))
				&& "40000".equals(text(box.getWindow().getDecorView(), R.id.safebox_title_money)), 10000);
		assertEquals(10000, a.coins);
		assertEquals(40000, a.deposit);

		// Withdrawing 15000 moves the totals from 10000 coins and 40000 deposited to 25000 each.
		// The hall label and the box title must both show the new value.
		click(R.id.safebox_getmoney2);
		type(R.id.safebox_getmoney_edt1, "99999999999999999999");
		type(R.id.safebox_getmoney_edt2, "box123");
		confirm(R.id.safebox_getmoney_confirm);
		waitForToast("请输入正确的取款金额!", 2000);
		type(R.id.safebox_getmoney_edt1, "15000");
		type(R.id.safebox_getmoney_edt2, "box123");
		confirm(R.id.safebox_getmoney_confirm);
		waitForToast("取款成功!", 10000);
		waitFor("the hall label after the withdrawal", () -> "25000".equals(text(hall.getWindow().getDecorView(), R.id.textMoney))
				&& "25000".equals(text(box.getWindow().getDecorView(), R.id.safebox_title_money)), 10000);
		assertEquals(25000, a.coins);
		assertEquals(25000, a.deposit);
	}

	@Test
	public void changeThePassword() {
		Accounts.Account a = login("sbchange", 30000, 0, "box123");
		click(R.id.safebox_set);
		type(R.id.safebox_setpwd_edt1, "box123");
		type(R.id.safebox_setpwd_edt2, "new456");
		type(R.id.safebox_setpwd_edt3, "new456");
		confirm(R.id.safebox_setpwd_confirm);
		waitForToast("密码修改成功!", 10000);
		assertEquals(hash("new456"), a.boxPwd);
	}

	@Test
	public void wrongPasswordGivesTheServersError() {
		Accounts.Account a = login("sbwrong", 30000, 5000, "box123");
		click(R.id.safebox_getmoney2);
		type(R.id.safebox_getmoney_edt1, "1000");
		type(R.id.safebox_getmoney_edt2, "wrong1");
		confirm(R.id.safebox_getmoney_confirm);
		waitForToast("保险柜密码错误", 10000);
		// A wrong password leaves the 5000 deposit untouched and the dialog on its main panel.
		assertEquals(5000, a.deposit);
		assertEquals(View.VISIBLE, box.findViewById(R.id.safebox_main).getVisibility());
	}
}
