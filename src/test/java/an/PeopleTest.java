/*
 * Tests the respondent and user jobs end to end: each test seeds rows with plain SQL, runs a job
 * through JobTest.run and checks its exit code, its printed text and the stored rows. Ids that
 * jobs answer or accept are encrypted, so the tests decrypt or encrypt them with HybsCryptography.
 */
package an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.opengion.fukurou.security.HybsCryptography;

public class PeopleTest extends JobTest {
	private final HybsCryptography crypt = new HybsCryptography();

	@Test
	public void respondents() throws Exception {
		sql("insert into AN05(USERID,KTSID,FGJ) values('u1','n2','1'),('u1','n3','1')");
		String u2 = sql("select UNIQ from AN05 where KTSID='n2'"), u3 = sql("select UNIQ from AN05 where KTSID='n3'");
		// A adds respondent n1 tagged T1, C finds the n2 row by UNIQ and renames it to n2b, and D
		// targets the n3 row.
		run(0, "K\tUNIQ\tKTSID\tNMKTS\tKTSTAGS\nA\t\tn1\t回答者\tT1\nC\t" + u2 + "\tn2b\t\t\nD\t" + u3 + "\tn3\t\t\n", "an.AN0006A", "CON.USERID=u1");
		assertEquals("n1", crypt.decrypt(sql("select CRYPTID from AN05 where KTSID='n1'")));
		assertEquals("n2b", crypt.decrypt(sql("select CRYPTID from AN05 where UNIQ=" + u2)));
		// Deleting keeps the row and sets its FGJ to 9.
		assertEquals("9", sql("select FGJ from AN05 where UNIQ=" + u3));
	}

	@Test
	public void mayAnswer() throws Exception {
		sql("insert into AN01(USERID,CDANK,KTSTAGS,FGJ) values('u1','A1','T1,T2','1'),('u1','A2','','1')");
		sql("insert into AN05(USERID,KTSID,KTSTAGS,FGJ) values('u1','r1','T0,T2','1'),('u1','r2','T3','1')");
		// r1 shares tag T2 with A1's T1,T2, so it may answer, whether named by encrypted UID under
		// FGKOKAI 3 or by CON.USERID under FGKOKAI 4.
		assertEquals("r1", run(0, "", "an.OP0002S", "CDANK=A1", "FGKOKAI=3", "UID=" + crypt.encrypt("r1")));
		assertEquals("r1", run(0, "", "an.OP0002S", "CON.USERID=r1", "CDANK=A1", "FGKOKAI=4"));
		// r2's only tag T3 matches none of A1's tags.
		assertEquals("ANE0005 このアンケートに回答する権限がありません。", run(1, "", "an.OP0002S", "CDANK=A1", "FGKOKAI=3", "UID=" + crypt.encrypt("r2")));
		// without target tags any registered respondent may answer
		assertEquals("r2", run(0, "", "an.OP0002S", "CON.USERID=r2", "CDANK=A2", "FGKOKAI=4"));
		assertTrue(run(1, "", "an.OP0002S", "CON.USERID=r9", "CDANK=A2", "FGKOKAI=4").startsWith("ANE0005"));
	}

	@Test
	public void signUpAndProfile() throws Exception {
		File temp = new File(JobTest.REAL_PATH + "filetemp/t1/me.png");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), new byte[]{7});
		// Sign-up moves me.png from filetemp/TEMPDIR to userimages/USERID, removes the temp folder
		// and answers the encrypted USERID.
		String id = run(0, "", "an.OP1010A", "USERID=u1", "PASSWD=secret", "PASSWD2=secret", "MAILAD=a@b.jp", "MAILAD2=a@b.jp", "NAME_JA=太郎", "IMGUSER=me.png", "TEMPDIR=t1");
		assertEquals("u1", crypt.decrypt(id));
		assertEquals("secret a@b.jp me.png", sql("select PASSWD||' '||MAILAD||' '||IMGUSER from AN04 where USERID='u1'"));
		assertTrue(new File(JobTest.REAL_PATH + "userimages/u1/me.png").exists());
		assertFalse(temp.getParentFile().exists());
		run(0, "", "an.OP1011A", "CON.USERID=u1", "MAILAD=c@d.jp", "MAILAD2=c@d.jp", "NAME_JA=花子");
		assertEquals("花子 c@d.jp me.png", sql("select NAME_JA||' '||MAILAD||' '||IMGUSER from AN04 where USERID='u1'"));
		run(0, "", "an.OP1012A", "CON.USERID=u1", "PASSWD=newpass", "PASSWD2=newpass");
		// Five characters fail with ANE0021, and the earlier password stays.
		assertEquals("ANE0021 パスワードは6文字以上で入力してください。", run(1, "", "an.OP1012A", "CON.USERID=u1", "PASSWD=abcde", "PASSWD2=abcde"));
		assertEquals("newpass", sql("select PASSWD from AN04 where USERID='u1'"));
	}

	@Test
	public void signUpChecks() throws Exception {
		sql("insert into AN04(USERID,MAILAD) values('u5','x@b.jp')");
		assertTrue(run(1, "", "an.OP1010A", "USERID=u5").startsWith("ANE0015"));
		assertTrue(run(1, "", "an.OP1010A", "USERID=u2", "MAILAD=x@b.jp").startsWith("ANE0018"));
		String out = run(1, "", "an.OP1010A", "USERID=u2", "PASSWD=abc", "PASSWD2=abd", "MAILAD=ab", "MAILAD2=ac", "IMGUSER=me.txt");
		// One run records all five check errors; the replace cuts the message off each line, e.g.
		// 'ANE0021 パスワードは…' becomes 'ANE0021', and the lines are joined with spaces.
		assertEquals("ANE0019 ANE0020 ANE0021 ANE0022 ANE0025", out.replaceAll(" [^A\\n][^\\n]*", "").replace('\n', ' '));
		assertEquals("0", sql("select count(*) from AN04 where USERID='u2'"));
	}
}
