/*
 * Imports a survey from uploaded rows, one per question or answer, into AN01, AN02 and AN03.
 * fstchk unpacks an optional image zip from the user's upload folder and indexes it by file name.
 * allchk checks each row's question type and image against that index, and first stores the AN01
 * header under a new CDANK. allrow then takes the rows in order: a row with KBUNRUI becomes an
 * AN02 question, and later rows without it become AN03 answers of that question, sharing CDSITSU
 * and the counters qcnt and acnt. last deletes the unpacked files, adjusts the final question's
 * SUONELINE and returns the encrypted key.
 */
package an;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.opengion.fukurou.business.BizLogic_TABLE;
import org.opengion.fukurou.security.HybsCryptography;
import org.opengion.fukurou.util.FileUtil;
import org.opengion.fukurou.util.StringUtil;
import org.opengion.fukurou.util.ZipFileUtil;
import org.opengion.hayabusa.common.HybsSystem;

public class AN0001A extends BizLogic_TABLE {
	/**
	 * Question counter; each question's SEQNO is qcnt * 10, so the third stored question gets 30.
	 * It advances only after a question is stored.
	 */
	private int qcnt = 1;
	/**
	 * Answer counter within the current question, giving SEQNO acnt * 10; it is reset to 1 after
	 * each question and incremented per stored answer, so after five answers it is 6.
	 */
	private int acnt = 1;
	/**
	 * Folder the image zip is unpacked into; it stays null when fileArc is empty, and last uses
	 * that to skip the cleanup.
	 */
	private String imgOrigPath = null;
	/**
	 * Root under REAL_PATH that question and answer images are copied to; it is set only when the
	 * zip file exists.
	 */
	private String imgNewPath = null;
	/**
	 * Maps each unpacked file's bare name to its absolute path, since rows name images by file
	 * name only.
	 */
	private Map<String,String> fileMap = new HashMap<String,String>();

	protected boolean fstchk() {
		// TEMPLATE画像用zipファイル
		String imgFileArc = var("fileArc");
		if(imgFileArc != null && imgFileArc.length() > 0) {
			if(!imgFileArc.endsWith(".zip")) {
				error(2,"ANE0016",new String[]{imgFileArc});
			}

			// Both paths sit in the current user's folder under REAL_PATH plus FILE_URL; the zip
			// is unpacked into its imgtemp subfolder.
			imgOrigPath = HybsSystem.sys("REAL_PATH") + HybsSystem.sys("FILE_URL") + var("CON.USERID") + File.separator + "imgtemp" + File.separator;
			String imgOrigFile = HybsSystem.sys("REAL_PATH") + HybsSystem.sys("FILE_URL") + var("CON.USERID") + File.separator + imgFileArc;
			// If the zip is absent, fileMap stays empty and imgNewPath stays null, so allchk
			// reports every row that names an image.
			if(new File(imgOrigFile).exists()) {
				ZipFileUtil.unCompress(imgOrigPath,imgOrigFile);

				// Indexing must follow unpacking so the map sees the extracted files.
				getFileMap(new File(imgOrigPath),fileMap);

				imgNewPath = HybsSystem.sys("REAL_PATH") + "ankimages" + File.separator;
			}
		}

		return true;
	}

	/**
	 * A non-empty KBUNRUI must be one of the nine supported question types, and a non-empty
	 * QAIMAGE must name a file present in the unpacked zip.
	 */
	protected boolean allchk(int row) {
		if(line("KBUNRUI") != null && line("KBUNRUI").length() > 0) {
			if(!"TEXT".equals(line("KBUNRUI")) &&
			   !"XTEXT".equals(line("KBUNRUI")) &&
			   !"YMD".equals(line("KBUNRUI")) &&
			   !"YM".equals(line("KBUNRUI")) &&
			   !"TEXTAREA".equals(line("KBUNRUI")) &&
			   !"RADIO".equals(line("KBUNRUI")) &&
			   !"CHBOX".equals(line("KBUNRUI")) &&
			   !"MENU".equals(line("KBUNRUI")) &&
			   !"SCALE".equals(line("KBUNRUI"))) {
				error(2,"ANE0014",new String[]{line("KBUNRUI")});
			}
		}
		if(isLine("QAIMAGE") && line("QAIMAGE") != null && line("QAIMAGE").length() > 0) {
			String img = fileMap.get(line("QAIMAGE"));
			// A name missing from fileMap, or whose file no longer exists on disk, is reported
			// with ANE0017.
			if(img == null || img.length() == 0 || !new File(img).exists()) {
				error(2,"ANE0017",new String[]{line("QAIMAGE")});
			}
		}

		return true;
	}

	protected boolean first() {

		set("FGTEMPLATE","admin".equals(var("CON.USERID")) ? "1" : "0");
		// FGTEMPLATE is set just before this call because setCdank picks its prefix from it;
		// CRYPTKEY is then derived from the new CDANK.
		setCdank();

		set("CRYPTKEY",new HybsCryptography().encrypt(var("CDANK")));

		// 初期値設定
		set("NMANK","-"); 			// アンケート名称 初期値
		set("FGNODPL","0");			// 表示形式
		set("FGRESDISP","1");		// 結果の表示対象
		set("FGSHUBETSU","1");		// 集計区分

		// コピーアンケートの場合はコピー元アンケートの設定を引き継ぐ
		if(var("CDORIG") != null) {
			// Reads the source survey's settings; the insert below uses the same names NMANK,
			// SMANK, FGNODPL, KTSTAGS, IRAIADDRS, FGRESDISP and FGSHUBETSU, several of which
			// otherwise hold the defaults set above.
			String orig = "select NMANK,SMANK,FGNODPL,KTSTAGS,IRAIADDRS,FGRESDISP,FGSHUBETSU from AN01 " +
					"where CDANK='{@CDORIG}' and FGJ='1'";
			sql(orig);
		}

		// The header starts with FGJ '0', zeroed period dates and FGKOKAI '0'; AN0001A2 later sets
		// FGJ to '1'. CHECKKEY is stored with the same value as CDANK.
		String sql = "insert into AN01(" +
				"USERID,CDANK,NMANK,SMANK,DYKSTR,DYKEND,FGKOKAI,FGNODPL,KTSTAGS,IRAIADDRS," +
				"CHECKKEY,CRYPTKEY,FGTEMPLATE,FGRESDISP,FGSHUBETSU,BIKO,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) " +
				"values ('{@CON.USERID}','{@CDANK}','{@NMANK}','{@SMANK}','00000000','00000000','0','{@FGNODPL}','{@KTSTAGS}','{@IRAIADDRS}'," +
				"'{@CDANK}','{@CRYPTKEY}','{@FGTEMPLATE}','{@FGRESDISP}','{@FGSHUBETSU}','','0','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";
		sql(sql);

		return true;
	}

	/**
	 * Builds CDANK as A when FGTEMPLATE is '0' and T otherwise, followed by the next AN01S01
	 * sequence value filled to 9 places.
	 */
	private void setCdank() {
		String seq = StringUtil.valueOf(seq("AN01S01"));

		set("CDANK",("0".equals(var("FGTEMPLATE")) ? "A" : "T") + StringUtil.intFill(seq,9));
		// Counts active AN01 rows (FGJ '1') with the same code; while one exists the method calls
		// itself to draw the next sequence value, so it ends only on a free code. A codes are not
		// checked.
		if("1".equals(var("FGTEMPLATE"))) { // TEMPLATEの場合は既存コードと重複しないよう再採番
			// 存在チェック
			String cnt = "select count(*) CNT from AN01 where CDANK = '{@CDANK}' and FGJ = '1'";
			sql(cnt);
			if(vari("CNT") == 0) {
				return;
			}
			setCdank();
		}
	}

	/**
	 * Rows with empty QANAIYO are skipped; rows with KBUNRUI are questions, and the rest are
	 * answers to the latest question.
	 */
	protected boolean allrow(int row) {

		if(line("QANAIYO") == null || line("QANAIYO").length() == 0) {
			return true;
		}

		// 設問の場合
		if(line("KBUNRUI") != null && line("KBUNRUI").length() > 0) {
			// KBUNRUI and CDSITSU stay in the variables after the question is stored, so following
			// answer rows attach to it and insertAN03 can tell whether it is a SCALE question.
			set ("KBUNRUI",line("KBUNRUI"));
			set ("QAKBN","Q");

			// Must run before insertAN02, while CDSITSU and acnt still describe the previous
			// question.
			updateSuoneLine();

			insertAN02(row);

		} else
		// 回答の場合
		if(var("QAKBN") != null) {
			set ("QAKBN","A");
			insertAN03(row);
		}

		return true;
	}

	// 問題をINSERT
	private boolean insertAN02(final int row) {
		// CDSITSU is S plus the next AN02S01 value filled to 9 places, keying the question and its
		// image folder. FGMUST below is '1' when the row says so; any other value, even '0', falls
		// back to the type rule, which gives '0' only for TEXTAREA.
		String seq = StringUtil.valueOf(seq("AN02S01"));
		set("CDSITSU", "S" + StringUtil.intFill(seq,9));
		//SEQNO
		set("SEQNO",StringUtil.valueOf(qcnt * 10));
		//SITSUGRP
		set("SITSUGRP",isLine("QAGROUP") ? line("QAGROUP") : null);
		//SITSUSGRP
		set("SITSUSGRP",isLine("QASGROUP") ? line("QASGROUP") : null);
		//IMGNAI
		set("IMGNAI",null);
		// (複合フィールド用)
		set("IMGSNAI",null);
		//FGKEY
		set("FGKEY",isLine("FGKEY") && "1".equals(line("FGKEY")) ? "1" : "0");
		//FGMUST
		set("FGMUST",isLine("FGMUST") && "1".equals(line("FGMUST")) ? "1" :
					 "TEXTAREA".equals(line("KBUNRUI")) ? "0" : "1");
		//KLENGTH
		set("KLENGTH",isLine("KLENGTH") && line("KLENGTH") != null && line("KLENGTH").length() > 0 ? line("KLENGTH") : StringUtil.valueOf(Utils.getSysLength(line("KBUNRUI"),100)));
		//KNOTE
		set("KNOTE",isLine("KNOTE") ? line("KNOTE") : null);
		//SUONELINE
		set("SUONELINE",isLine("SUONELINE") ? linei("SUONELINE") : 1);
		// A SUONELINE below 1, from the row or elsewhere, is raised to 1; e.g. 0 becomes 1.
		if(vari("SUONELINE") < 1) {
			set("SUONELINE",1);
		}
		//RSCODE
		set("RSCODE",isLine("RCODE") ? line("RCODE") : null);
		//INIVAL
		set("INIVAL",isLine("INIVAL") ? line("INIVAL") : null);
		//CSKEY
		set("CSKEY",isLine("CSKEY") ? line("CSKEY") : null);
		//CSWAY
		set("CSWAY",isLine("CSWAY") ? line("CSWAY") : null);
		//SUCS
		set("SUCS",isLine("SUCS") ? linei("SUCS") : 0);
		//VDCDTN
		set("VDCDTN",isLine("VDCDTN") ? line("VDCDTN") : null);
		//SUPTRITSU
		set("SUPTRITSU",isLine("SUPTRITSU") ? linei("SUPTRITSU") : 10);
		//KAISETSU
		set("KAISETSU",isLine("KAISETSU") ? line("KAISETSU") : null);

		// 問題イメージの場合
		if(isLine("QAIMAGE") && line("QAIMAGE") != null && line("QAIMAGE").length() > 0) {
			// The stored path is relative, CDANK/CDSITSU plus the image's suffix with template/ in
			// front for templates, and is resolved against imgNewPath only for the copy.
			String imgOrigFile = fileMap.get(line("QAIMAGE"));
			// ディレクトリパス
			String imgNew = "1".equals(var("FGTEMPLATE")) ? "template/" : "";
			imgNew += var("CDANK") + "/" + var("CDSITSU") + "." + Utils.getSuffix(line("QAIMAGE"));

			set("IMGNAI",imgNew);
			// (複合フィールド用) 末尾の拡張子のみを登録
			set("IMGSNAI",Utils.getSuffix(imgNew));

			// 親ディレクトリがなければ作成する
			new File(imgNewPath + imgNew).getParentFile().mkdirs();

			// Parent folders are created just before so the copy into ankimages has a target
			// folder.
			FileUtil.copy(imgOrigFile, imgNewPath + imgNew);
		}

		// The question is stored with FGJ '0', matching its pending AN01 header.
		String sql = "insert into AN02(" +
				"USERID,CDANK,CDSITSU,SEQNO,NAIYO,SITSUGRP,SITSUSGRP,IMGNAI,IMGSNAI,FGKEY,FGMUST,KBUNRUI,KLENGTH,KNOTE,SUONELINE,RSCODE,INIVAL,CSKEY,CSWAY,SUCS,VDCDTN,SUPTRITSU,KAISETSU," +
				"BIKO,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) " +
				"values ('{@CON.USERID}','{@CDANK}','{@CDSITSU}',{@SEQNO},[QANAIYO],'{@SITSUGRP}','{@SITSUSGRP}','{@IMGNAI}','{@IMGSNAI}','{@FGKEY}','{@FGMUST}',[KBUNRUI],{@KLENGTH},'{@KNOTE}',{@SUONELINE},'{@RSCODE}','{@INIVAL}','{@CSKEY}','{@CSWAY}',{@SUCS},'{@VDCDTN}',{@SUPTRITSU},'{@KAISETSU}'," +
				"'','0','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";

		sql(sql);

		// 設問リソース
		boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},{@CDSITSU},[QANAIYO],[KBUNRUI],100,A");
		// On failure the counters are left unchanged, so the next question reuses this SEQNO.
		if(!rtn) {
			return false;
		}

		// Only a stored question advances qcnt and resets acnt, so its first answer gets SEQNO 10.
		qcnt++;
		acnt = 1;			// 回答連番リセット

		return true;
	}

	// 回答をINSERT
	private boolean insertAN03(final int row) {

		// KVAL is V plus the next AN03S01 value filled to 9 places. Without an FGOTHER column,
		// FGOTHER is '1' only when the trimmed text equals one of the pipe-separated words
		// exactly, e.g. 'Other' gives 1 and 'Others' gives 0.
		String seq = StringUtil.valueOf(seq("AN03S01"));
		set("KVAL", "V" + StringUtil.intFill(seq,9));
		//SEQNO
		set("SEQNO",StringUtil.valueOf(acnt * 10));
		// 回答イメージの場合
		set("IMGKVAL",null);
		// (複合フィールド用)
		set("IMGSKVAL",null);
		//FGOTHER
		if(isLine("FGOTHER")) {
			set("FGOTHER","1".equals(line("FGOTHER")) ? "1" : "0");
		}
		else {
			set("FGOTHER","|そのた|その他|OTHER|Other|other|".indexOf("|" + line("QANAIYO").trim() + "|") >= 0 ? "1" : "0");
		}
		//RKCODE
		set("RKCODE",isLine("RCODE") ? line("RCODE") : null);
		//FGCORRECT
		set("FGCORRECT",isLine("FGCORRECT") ? line("FGCORRECT") : null);
		//KSCALE
		set("KSCALE",isLine("KSCALE") ? linei("KSCALE") : 5);
		// KSCALE 0 and 1 become 2 and -1 becomes -2, so no value from -1 to 1 is stored; e.g. a
		// KSCALE of 1 is stored as 2.
		if(vari("KSCALE") == 0 || vari("KSCALE") == 1) {
			set("KSCALE",2);
		}
		if(vari("KSCALE") == -1) {
			set("KSCALE",-2);
		}

		if(isLine("QAIMAGE") && line("QAIMAGE") != null && line("QAIMAGE").length() > 0) {
			String imgOrigFile = fileMap.get(line("QAIMAGE"));
			// ディレクトリパス
			String imgNew = "1".equals(var("FGTEMPLATE")) ? "template/" : "";
			// Answer images go one level under their question's folder, as CDANK/CDSITSU/KVAL plus
			// the suffix, with template/ in front for templates.
			imgNew += var("CDANK") + "/" + var("CDSITSU") + "/" + var("KVAL") + "." + Utils.getSuffix(line("QAIMAGE"));

			set("IMGKVAL",imgNew);

			// (複合フィールド用) 末尾の拡張子のみを登録
			set("IMGSKVAL",Utils.getSuffix(imgNew));

			// 親ディレクトリがなければ作成する
			new File(imgNewPath + imgNew).getParentFile().mkdirs();

			FileUtil.copy(imgOrigFile, imgNewPath + imgNew);
		}

		String sql = "insert into AN03(" +
				"USERID,CDANK,CDSITSU,KVAL,SEQNO,KNAME,IMGKVAL,IMGSKVAL,FGOTHER,RKCODE,FGCORRECT,KSCALE," +
				"BIKO,FGJ,DYSET,PGSET,PGPSET,USRSET,DYUPD,PGUPD,PGPUPD,USRUPD) " +
				"values ('{@CON.USERID}','{@CDANK}','{@CDSITSU}','{@KVAL}',{@SEQNO},[QANAIYO],'{@IMGKVAL}','{@IMGSKVAL}','{@FGOTHER}','{@RKCODE}','{@FGCORRECT}',{@KSCALE}," +
				"'','0','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}','{@CON.YMDH}','{@CON.PGID}','{@CON.PGPID}','{@CON.USERID}')";

		sql(sql);

		// 設問がスケールの場合、リソースに追加
		if("SCALE".equals(var("KBUNRUI"))) {
			// 設問リソース
			boolean rtn = call("an.ColumnRes","CDANK,CDSITSU,NAIYO,KBUNRUI,KLENGTH,CDKH","{@CDANK},{@KVAL},[QANAIYO],SCALE,100,A");
			// For a SCALE question each answer is also registered with an.ColumnRes under its
			// KVAL; a failure returns before acnt advances.
			if(!rtn) {
				return false;
			}
		}

		// acnt counts stored answers, which updateSuoneLine compares against 6.
		acnt++;

		return true;
	}

	protected boolean last() {
		// Removes the folder fstchk unpacked into, even when the zip itself was missing.
		if(imgOrigPath != null) FileUtil.deleteFiles(new File(imgOrigPath)); // 展開先のディレクトリも削除

		// 最後の設問の表示行数を更新
		if("A".equals(var("QAKBN"))) {
			// Needed only when the last row was an answer, because no later question row triggers
			// this in allrow.
			updateSuoneLine();
		}

		// 暗号化したキーを返す
		rtn(var("CRYPTKEY"));

		// アンケート整合性チェック
		return call("an.AnkCheck","CDANK","{@CDANK}");
	}

	private boolean updateSuoneLine() {
		// 直前の設問の回答数が5件以下なら、その設問を SUONELINE = 5 に更新
		if(!isLine("SUONELINE") && vari("SUONELINE") > 0 && acnt <= 6) {
			// Targets the question in CDSITSU, which at this point is still the previous one.
			String upd = "update AN02 set SUONELINE = 5 where CDANK = '{@CDANK}' and CDSITSU = '{@CDSITSU}' ";
			sql(upd);
		}

		return true;
	}

	/**
	 * Walks dir recursively and records each regular file under its bare name; a name found twice
	 * keeps whichever path is visited last.
	 */
	private static void getFileMap(File dir,Map<String,String> map) {
		if(map == null) return;

		if(dir.isFile()) {
			map.put(dir.getName(),dir.getAbsolutePath());
		}
		else if(dir.isDirectory()) {
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++) {
				getFileMap(files[i],map);
			}
		}
	}
}
