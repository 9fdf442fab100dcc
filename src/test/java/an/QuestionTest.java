/*
 * Tests the question jobs: importing a questionnaire from tab rows with an optional image zip,
 * editing questions and scale answers, and confirming a point questionnaire. The checks read AN01,
 * AN02, AN03 and AN06 back with listagg, so one assertion covers every row in order.
 */
package an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.opengion.fukurou.security.HybsCryptography;

public class QuestionTest extends JobTest {
	/**
	 * A row with a KBUNRUI starts a question and rows with a blank KBUNRUI are its choices: a
	 * RADIO question with 赤, 青 and その他, then a TEXT question; q.png and a.gif name the images of
	 * the question and of 青.
	 */
	private static final String IMPORT = "K\tKBUNRUI\tQANAIYO\tQAIMAGE\nA\tRADIO\t好きな色は?\tq.png\nA\t\t赤\t\nA\t\t青\ta.gif\nA\t\tその他\t\nA\tTEXT\t理由\t\n";

	/** Imports the rows; answers the new CDANK. */
	private String importRows(String rows, String fileArc) throws Exception {
		// The job answers the new CDANK encrypted; fileArc names a zip in filetemp/USERID, and
		// blank means no images.
		return new HybsCryptography().decrypt(run(0, rows, "an.AN0001A", "CON.USERID=u1", "fileArc=" + fileArc));
	}

	@Test
	public void importQuestionnaire() throws Exception {
		String cdank = importRows(IMPORT.replace("q.png", "").replace("a.gif", ""), "");
		assertEquals("-,0", sql("select NMANK||','||FGJ from AN01 where CDANK='" + cdank + "'"));
		assertEquals("RADIO:好きな色は?:5,TEXT:理由:1", sql("select listagg(KBUNRUI||':'||NAIYO||':'||SUONELINE,',') within group (order by SEQNO) from AN02 where CDANK='" + cdank + "'"));
		// Only the choice named その他 is flagged as an other-choice, and the import is stored as a
		// draft (FGJ '0') named '-'.
		assertEquals("赤0,青0,その他1", sql("select listagg(KNAME||FGOTHER,',') within group (order by SEQNO) from AN03 where CDANK='" + cdank + "'"));
		// Each question also gets its AN06 row; the radio question gets editor RADIO2, and both
		// take length 100.
		assertEquals("RADIO2:100,TEXT:100", sql("select listagg(EDITOR||':'||KLENGTH,',') within group (order by CDSITSU) from AN06 where CDANK='" + cdank + "'"));
		// a blank length takes the default, and the key flag is stored
		cdank = importRows("K\tKBUNRUI\tQANAIYO\tKLENGTH\tFGKEY\nA\tTEXT\t理由\t\t1\n", "");
		assertEquals("100,1", sql("select KLENGTH||','||FGKEY from AN02 where CDANK='" + cdank + "'"));
	}

	@Test
	public void importImages() throws Exception {
		new File(REAL_PATH + "filetemp/u1").mkdirs();
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(REAL_PATH + "filetemp/u1/imgs.zip"))) {
			zip.putNextEntry(new ZipEntry("q.png"));
			zip.write(1);
			// a.gif lies in a subfolder yet is still found, as the check on 青's image shows.
			zip.putNextEntry(new ZipEntry("sub/a.gif"));
			zip.write(2);
		}
		String cdank = importRows(IMPORT, "imgs.zip");
		String imgnai = sql("select IMGNAI from AN02 where CDANK='" + cdank + "' and KBUNRUI='RADIO'");
		// The question image is stored under ankimages/CDANK with a name starting S and the
		// original extension.
		assertTrue(imgnai.startsWith(cdank + "/S") && imgnai.endsWith(".png"));
		assertTrue(new File(REAL_PATH + "ankimages/" + imgnai).exists());
		assertTrue(new File(REAL_PATH + "ankimages/" + sql("select IMGKVAL from AN03 where CDANK='" + cdank + "' and KNAME='青'")).exists());
		String count = sql("select count(*) from AN01");
		// A missing image fails the import with ANE0017, and the unchanged AN01 count shows that
		// nothing was kept.
		assertEquals("ANE0017 画像ファイル「b.png」が見つかりません。", run(1, IMPORT.replace("q.png", "b.png"), "an.AN0001A", "CON.USERID=u1", "fileArc=imgs.zip"));
		assertEquals(count, sql("select count(*) from AN01"));
	}

	@Test
	public void editQuestions() throws Exception {
		sql("insert into AN02(CDANK,CDSITSU,KBUNRUI,SUPTRITSU,FGJ) values('P1','S1','RADIO',10,'1'),('P1','S2','RADIO',10,'1')");
		String u2 = sql("select UNIQ from AN02 where CDSITSU='S2'");
		String head = "K\tUNIQ\tCDSITSU\tSEQNO\tNAIYO\tKBUNRUI\tKLENGTH\tSUPTRITSU\n";
		// FGSHUBETSU 2 makes it a point questionnaire: ratios S1 10, new 20 and S2 20 total 50, so
		// each numbered question gets 100×20/50=40; S1 has no SEQNO and drops out of the next
		// check.
		run(0, head + "A\t\t\t30\t新設問\tTEXTAREA\t\t20\nC\t" + u2 + "\tS2\t20\t変更\tRADIO\t\t20\n", "an.AN0003A", "CON.USERID=u1", "CDANK=P1", "FGSHUBETSU=2");
		assertEquals("40:20:4000,40:20:1", sql("select listagg(SUPOINT||':'||SUPTRITSU||':'||KLENGTH,',') within group (order by SEQNO desc) from AN02 where CDANK='P1' and SEQNO is not null"));
		assertEquals("新設問:TEXTAREA,変更:RADIO2", sql("select listagg(NAIYO||':'||EDITOR,',') within group (order by NAIYO desc) from AN06 where CDANK='P1'"));
		run(0, head + "D\t" + u2 + "\tS2\t\t\t\t\t\n", "an.AN0003A", "CON.USERID=u1", "CDANK=P1", "FGSHUBETSU=2");
		// After S2 is deleted the ratios 10 and 20 give 33 and 67, and S2's AN06 row is gone.
		assertEquals("33,67", sql("select listagg(SUPOINT,',') within group (order by SUPOINT) from AN02 where CDANK='P1' and FGJ='1'"));
		assertEquals("新設問", sql("select listagg(NAIYO,',') from AN06 where CDANK='P1'"));
	}

	@Test
	public void editAnswers() throws Exception {
		run(0, "K\tUNIQ\tCDSITSU\tSEQNO\tKNAME\tKSCALE\nA\t\tS1\t10\tとても良い\t1\n", "an.AN0004A", "CON.USERID=u1", "CDANK=P2");
		assertEquals("2", sql("select KSCALE from AN03 where CDANK='P2'"));
		// The AN06 row of a scale answer is keyed by the answer's KVAL and named by its KNAME.
		assertEquals(sql("select KVAL from AN03 where CDANK='P2'") + ":とても良い:RADIO2:100", sql("select CDSITSU||':'||NAIYO||':'||EDITOR||':'||KLENGTH from AN06 where CDANK='P2'"));
	}

	@Test
	public void confirmPoints() throws Exception {
		sql("insert into AN01(USERID,CDANK,FGJ) values('u1','P3','0')");
		sql("insert into AN02(USERID,CDANK,CDSITSU,NAIYO,KBUNRUI,FGMUST,SUPTRITSU,FGJ) values('u1','P3','S1','問1','RADIO','1',1,'0'),('u1','P3','S2','問2','RADIO','1',2,'0')");
		sql("insert into AN03(USERID,CDANK,CDSITSU,KVAL,FGOTHER,FGCORRECT,FGJ) values('u1','P3','S1','V1','0','1','0'),('u1','P3','S2','V2','0','0','0')");
		String[] args = {"an.AN0001A2", "CON.USERID=u1", "CDANK=P3", "NMANK=点数", "FGSHUBETSU=2", "FGKOKAI=1"};
		// S2's only choice is not marked correct, so confirming fails with ANE0030 and leaves AN01
		// a draft.
		assertTrue(run(1, "", args).startsWith("ANE0030 ポイント設定アンケート「点数」の設問「問2」"));
		assertEquals("0", sql("select FGJ from AN01 where CDANK='P3'"));
		sql("update AN03 set FGCORRECT='1' where KVAL='V2'");
		run(0, "", args);
		// Once confirmed, both questions are live and ratios 1 and 2 give 33 and 67 points.
		assertEquals("1:33,1:67", sql("select listagg(FGJ||':'||SUPOINT,',') within group (order by CDSITSU) from AN02 where CDANK='P3'"));
	}
}
