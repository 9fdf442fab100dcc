/*
 * Tests the questionnaire-level jobs: confirming a draft, editing and deleting by UNIQ, target and
 * mail settings, key questions, the small text jobs, image export and the AnkCheck rules. Each
 * test seeds AN01 to AN03 with plain SQL and reads the result back the same way.
 */
package an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

public class QuestionnaireTest extends JobTest {

	private void questionnaire(String cdank, String fgj) throws Exception {
		sql("insert into AN01(USERID,CDANK,NMANK,FGSHUBETSU,FGKOKAI,FGJ) values('u1','" + cdank + "','アンケート','1','0','" + fgj + "')");
	}

	@Test
	public void confirm() throws Exception {
		questionnaire("A1", "0");
		sql("insert into AN02(USERID,CDANK,CDSITSU,NAIYO,KBUNRUI,FGJ) values('u1','A1','S1','問1','TEXT','0')");
		// Confirming takes the name from NMANK and sets FGJ to 1 on the questionnaire and on its
		// question.
		run(0, "", "an.AN0001A2", "CON.USERID=u1", "CDANK=A1", "NMANK=確定", "FGSHUBETSU=1", "FGKOKAI=1");
		assertEquals("確定,1,1", sql("select A.NMANK||','||A.FGJ||','||B.FGJ from AN01 A join AN02 B on B.CDANK=A.CDANK where A.CDANK='A1'"));
	}

	@Test
	public void editByUniq() throws Exception {
		questionnaire("A2", "1");
		questionnaire("A3", "1");
		String u2 = sql("select UNIQ from AN01 where CDANK='A2'"), u3 = sql("select UNIQ from AN01 where CDANK='A3'");
		// C renames A2 and D marks A3 with FGJ 9; both rows are found by UNIQ.
		run(0, "K\tUNIQ\tCDANK\tNMANK\tFGKOKAI\nC\t" + u2 + "\tA2\t新名称\t0\nD\t" + u3 + "\tA3\t\t0\n", "an.AN0002A", "CON.USERID=u1");
		assertEquals("新名称", sql("select NMANK from AN01 where CDANK='A2'"));
		assertEquals("9", sql("select FGJ from AN01 where CDANK='A3'"));
		// publishing a questionnaire without questions fails its check and changes nothing
		assertTrue(run(1, "K\tUNIQ\tCDANK\tNMANK\tFGKOKAI\nC\t" + u2 + "\tA2\t公開\t1\n", "an.AN0002A", "CON.USERID=u1").startsWith("ANE0009"));
		assertEquals("新名称", sql("select NMANK from AN01 where CDANK='A2'"));
	}

	@Test
	public void targetsAndSettings() throws Exception {
		questionnaire("A4", "1");
		run(0, "", "an.AN0007A", "CON.USERID=u1", "CDANK=A4", "FGKOKAI=3", "KTSTAGS=T1,T2");
		// The second run with FGKOKAI 1 keeps the tags set by the first, stores the request
		// address and, with MAIL=true, sets IRAIMLDT.
		run(0, "", "an.AN0007A", "CON.USERID=u1", "CDANK=A4", "FGKOKAI=1", "IRAIADDRS=a@b.jp", "MAIL=true");
		assertEquals("T1,T2 a@b.jp TRUE", sql("select KTSTAGS||' '||IRAIADDRS||' '||(IRAIMLDT is not null) from AN01 where CDANK='A4'"));
		run(0, "", "an.AN0008A", "CON.USERID=u1", "CDANK=A4", "NMANK=設定後", "FGSHUBETSU=2");
		assertEquals("設定後2", sql("select NMANK||FGSHUBETSU from AN01 where CDANK='A4'"));
	}

	@Test
	public void keyQuestions() throws Exception {
		sql("insert into AN02(CDANK,CDSITSU,FGKEY,FGJ) values('A5','S1','0','1'),('A5','S2','1','1'),('A5','S3','0','1')");
		// Only the listed questions end flagged: S2, flagged before, is cleared, giving 1, 0, 1 in
		// CDSITSU order.
		run(0, "", "an.AN0101A", "CON.USERID=u1", "CDANK=A5", "FGKEY=S1,S3");
		assertEquals("101", sql("select listagg(FGKEY,'') within group (order by CDSITSU) from AN02 where CDANK='A5'"));
	}

	@Test
	public void textJobs() throws Exception {
		// The text after the last dot is answered: a.tar.gz gives gz.
		assertEquals("gz", run(0, "", "an.AN0003S", "FILE=a.tar.gz"));
		assertEquals("開く http://x/a 回答 K1", run(0, "", "an.AN0007S", "CDANK=A1", "MAILTEXT=開く [URL] 回答 [KAITO]", "URL=http://x/a", "KAITO=K1"));
		// NEXT from the last question wraps to the first, and BACK from the first wraps to the
		// last.
		assertEquals("S1", run(0, "", "an.AN0101S", "CDSITSU=S3", "TYPE=NEXT", "CDSITSU_SEQ_LIST=S1,S2,S3"));
		assertEquals("S3", run(0, "", "an.AN0101S", "CDSITSU=S1", "TYPE=BACK", "CDSITSU_SEQ_LIST=S1,S2,S3"));
		// The number after K is read, so the next call must give it plus one padded to nine
		// digits, e.g. K000000041 after K000000040.
		int no = Integer.parseInt(run(0, "", "an.OP1003S").substring(1));
		assertEquals(String.format("K%09d", no + 1), run(0, "", "an.OP1003S"));
	}

	@Test
	public void exportImages() throws Exception {
		File img = new File(REAL_PATH + "ankimages/X1/S1.png");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), new byte[]{1, 2});
		// The export zips each listed image into filetemp/CON.USERID/images.zip under its file
		// name alone; the trailing comma does not fail the run.
		run(0, "", "an.AN0008S", "CON.USERID=u8", "CDANK=X1", "QAIMAGE_ORIG=X1/S1.png,");
		try(ZipFile zip = new ZipFile(REAL_PATH + "filetemp/u8/images.zip")) {
			assertEquals(2, zip.getEntry("S1.png").getSize());
		}
		assertEquals("ANE0017 画像ファイル「X1/S2.png」が見つかりません。", run(1, "", "an.AN0008S", "CON.USERID=u8", "CDANK=X1", "QAIMAGE_ORIG=X1/S2.png"));
	}

	@Test
	public void ankCheckRules() throws Exception {
		sql("insert into AN01(USERID,CDANK,NMANK,FGSHUBETSU,FGJ) values('u1','A6','点数','2','0')");
		String[] check = {"an.AnkCheck", "CON.USERID=u1", "CDANK=A6"};
		// Each fix below clears one AnkCheck error and uncovers the next, so the order of the
		// checks is tested too.
		assertEquals("ANE0009 アンケート「点数」に設問がありません。", run(1, "", check));
		sql("insert into AN02(USERID,CDANK,CDSITSU,NAIYO,KBUNRUI,FGMUST,SUPTRITSU,FGJ) values('u1','A6','S1','問1','RADIO','0',0,'0')");
		// A question without choices gives ANE0010.
		assertTrue(run(1, "", check).startsWith("ANE0010"));
		sql("insert into AN03(USERID,CDANK,CDSITSU,KVAL,FGOTHER,FGJ) values('u1','A6','S1','V1','1','0'),('u1','A6','S1','V2','1','0')");
		// Two other-choices on one question give ANE0012; marking V2 with FGJ 9 leaves one.
		assertTrue(run(1, "", check).startsWith("ANE0012"));
		sql("update AN03 set FGJ='9' where KVAL='V2'");
		sql("insert into AN02(USERID,CDANK,CDSITSU,NAIYO,KBUNRUI,FGJ) values('u1','A6','S2','問2','TEXT','0')");
		assertEquals("ANE0029 ポイント設定アンケート「点数」の設問「問2」がラジオボタンではありません。", run(1, "", check));
		sql("update AN02 set FGJ='9' where CDSITSU='S2'");
		// ANE0030 clears once a choice is correct, ANE0031 once the ratio is 10 instead of 0,
		// ANE0032 once the question is required, and ANE0033 once no choice is an other-choice.
		assertTrue(run(1, "", check).startsWith("ANE0030"));
		sql("update AN03 set FGCORRECT='1'");
		assertTrue(run(1, "", check).startsWith("ANE0031"));
		sql("update AN02 set SUPTRITSU=10");
		assertTrue(run(1, "", check).startsWith("ANE0032"));
		sql("update AN02 set FGMUST='1'");
		assertTrue(run(1, "", check).startsWith("ANE0033"));
		sql("update AN03 set FGOTHER='0'");
		run(0, "", check);
	}
}
