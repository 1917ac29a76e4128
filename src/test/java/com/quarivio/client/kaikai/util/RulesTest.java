/*
 * Groups plain JVM checks (AES blocks, pinyin order) and Android ones (list adapters) under the
 * Enclosed runner. That runner runs each nested class with its own runner, so the plain tests run
 * without the Robolectric sandbox.
 */
package com.quarivio.client.kaikai.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.quarivio.client.kaikai.common.AdapterWithNextPage;
import com.quarivio.client.kaikai.common.GroupLeftAdapter;
import com.quarivio.client.kaikai.common.GroupSortAdapter;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;

/** Rules the jobs rest on: the AES payload cipher, pinyin order, next-page row, group list selection. */
@RunWith(Enclosed.class)
public class RulesTest {

	public static class Plain {

		/**
		 * The "10" prefix keeps leading zero bytes and keeps the number positive, and the copy
		 * then drops that extra byte. For example, "00ff" becomes 0x1000ff, toByteArray gives
		 * {0x10, 0x00, 0xff}, and the copy returns {0x00, 0xff}.
		 */
		private static byte[] hex(String s) {
			byte[] b = new BigInteger("10" + s, 16).toByteArray();
			return Arrays.copyOfRange(b, 1, b.length);
		}

		/** FIPS-197 appendix C.1; each 16-byte block is encrypted on its own (ECB, no padding). */
		@Test
		public void aesEncryptsWholeBlocksAsFips197() {
			byte[] block = hex("00112233445566778899aabbccddeeff");
			// The same block is placed twice; identical ciphertext halves show that each block is
			// encrypted alone, with no chaining.
			byte[] in = new byte[32];
			System.arraycopy(block, 0, in, 0, 16);
			System.arraycopy(block, 0, in, 16, 16);
			byte[] out = new byte[32];
			new AESEncrypt().Encrypt(in, out, hex("000102030405060708090a0b0c0d0e0f"));
			byte[] expected = hex("69c4e0d86a7b0430d8cdb78070b4c55a");
			assertArrayEquals(expected, Arrays.copyOfRange(out, 0, 16));
			assertArrayEquals(expected, Arrays.copyOfRange(out, 16, 32));
		}

		/** Names sort by the upper-cased first pinyin letter, as the friend picker sorts them. */
		@Test
		public void chineseNamesSortByPinyin() {
			String[] names = { "张伟", "王芳", "李娜", "陈静", "abc" };
			Arrays.sort(names, new Comparator<String>() {
				public int compare(String a, String b) {
					// Subtracting two chars cannot overflow an int. Ties keep their input order,
					// because Arrays.sort on objects is stable.
					return first(a) - first(b);
				}
			});
			assertArrayEquals(new String[] { "abc", "陈静", "李娜", "王芳", "张伟" }, names);
			// The whole name converts to lower-case pinyin with no separators, which is why
			// first() converts only the first character and then upper-cases it.
			assertEquals("lina", PinYinHelper.converterToIndex("李娜"));
		}

		private static char first(String name) {
			return PinYinHelper.changeCharBig(PinYinHelper.converterToIndex(name.substring(0, 1))).charAt(0);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class OnAndroid {

		private final Context context = RuntimeEnvironment.getApplication();

		/** Two own rows, then the next-page row (type 0) only while it is shown. */
		@Test
		public void nextPageRowFollowsTheRows() {
			// super.getCount() stands for the next-page row alone. The asserts below need it to be
			// 1 while the row is shown and 0 while it is hidden, so the subclass adds its own 2
			// rows.
			AdapterWithNextPage adapter = new AdapterWithNextPage() {
				public int getCount() {
					return 2 + super.getCount();
				}
			};
			View more = new View(context);
			adapter.setMoreView(more);
			assertEquals(2, adapter.getCount());
			adapter.setShowMoreView(true);
			assertEquals(3, adapter.getCount());
			// The row after the own rows, index 2, must return the very view passed to
			// setMoreView, built here with a null parent.
			assertSame(more, adapter.getView(2, null, null));
			assertEquals(0, adapter.getItemViewType(2));
			adapter.setShowMoreView(false);
			assertEquals(2, adapter.getCount());
		}

		@Test
		public void groupListMarksTheSelectedRow() {
			// GroupLeftAdapter selects by index and GroupSortAdapter by label. "距离" sits at index
			// 1, so that row must come back selected and row 0 must not.
			GroupLeftAdapter left = new GroupLeftAdapter(context, new String[] { "附近", "商圈" });
			left.setCurrentSelect(1);
			assertTrue(left.getView(1, null, null).isSelected());
			assertFalse(left.getView(0, null, null).isSelected());

			GroupSortAdapter sort = new GroupSortAdapter(context, new String[] { "默认", "距离", "人气" });
			sort.setCurrentSelect("距离");
			assertTrue(sort.getView(1, null, null).isSelected());
			assertFalse(sort.getView(0, null, null).isSelected());
		}
	}
}
