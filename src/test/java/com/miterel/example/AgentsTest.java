/*
 * Runs agents the way a user does, through AgentRunner and RunAgent, and checks the pages, feeds
 * and iterator rows they produce; some parts are also driven by hand. Most tests build an iterator
 * and a CustomDataSource, let rows() save them as an agent in the temporary folder and run it with
 * "in" set to that folder, then read the written file back. The hand-driven tests call
 * initWithContext with a StateContext before open, fill or hasNext, and set "in" in the
 * AgentContext when a path uses ${in}. Driver registration and OCRFactoryBuilder's factory class
 * are static state, so they outlive the test that sets them.
 */
package com.miterel.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miterel.core.DBDriversRegistry;
import com.miterel.core.Serializer;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.DataSourceException;
import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.custom.CustomDataSource;
import com.miterel.core.datasource.db.H2DBDataSourceDriver;
import com.miterel.core.datasource.rss.RSSDataSource;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.OCRFactory;
import com.miterel.core.engine.OCRFactoryBuilder;
import com.miterel.core.engine.capture.CaptureItem;
import com.miterel.core.engine.capture.DataRow;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.capture.TextData;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.FileDataIterator;
import com.miterel.core.engine.statements.FilesIterator;
import com.miterel.core.engine.statements.FilesIteratorFolder;
import com.miterel.core.engine.statements.ListItem;
import com.miterel.core.engine.statements.ListIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Agents over files and lists that write pages and feeds, run through RunAgent as a user runs them.
 */
public class AgentsTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards; it holds the saved agent.xml, the
	 * input files and most outputs.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Runs the iterator into a CustomDataSource and returns what it wrote: the text of each
	 * capture, each followed by ',', and ';' after each row.
	 */
	private String rows(IIterator iterator, String... captures) throws Exception {
		CustomDataSource page = new CustomDataSource();
		page.setName("rows");
		File file = new File(dir.getRoot(), "rows.txt");
		page.setOutputFileName(file.getPath());
		StringBuilder body = new StringBuilder();
		for (String capture : captures) {
			page.addField(new CaptureItem(capture));
			// For captures "a" and "b" the body becomes
			// "$!data.get('a').text,$!data.get('b').text,"; the Velocity quiet reference "$!"
			// prints nothing for a missing value, so an empty cell shows as ",,".
			body.append("$!data.get('").append(capture).append("').text,");
		}
		// The ';' closes each row's body, so two rows of "1","x" and "2" with nothing give
		// "1,x,;2,,;".
		page.setBodyTemplate(body + ";");
		// "in=" sets the ${in} variable that iterator paths such as "${in}/lines.txt" resolve
		// against.
		String out = AgentRunner.run(dir.getRoot(), new Object[] { iterator, page }, "in=" + dir.getRoot());
		// RunAgent's output is the failure message, so a failed run shows what it printed.
		assertTrue(out, out.endsWith("exit 0"));
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	@Test
	public void exampleAgentWritesTemplatedPageAndRSSFeedFromCSV() throws Exception {
		File folder = new File("target/example/agents");
		// The folder is cleared first, so the files read below can only come from this run.
		FileUtils.deleteDirectory(folder);
		// "name=agents" sets the variable that becomes the page heading and the feed and image
		// titles.
		String out = AgentRunner.runFile("example/agent.xml", "name=agents");
		// RunAgent prints each data source's statistics; processed_rows=3 means all three input
		// rows were written to both outputs.
		assertTrue(out, out.contains("page: custom{file_name=target/example/agents/page.html, processed_rows=3}")
				&& out.contains("feed: datasource{}[rss{file_name=target/example/agents/feed.xml, processed_rows=3}]") && out.endsWith("exit 0"));
		assertEquals("<html><h1>agents</h1><ul>\n"
				+ "<li><a href=\"http://example.com/news/1.html\">First post</a> The first <b>news</b> item</li>\n"
				+ "<li><a href=\"http://example.com/news/2.html\">Second post</a> The second item</li>\n"
				+ "<li><a href=\"http://example.com/news/3.html\">Third post</a> (no description)</li>\n</ul></html>\n",
				FileUtils.readFileToString(new File(folder, "page.html"), StandardCharsets.UTF_8));

		// All whitespace is stripped so the feed compares regardless of layout, which is why the
		// expected text reads "Newsofagents".
		String feed = FileUtils.readFileToString(new File(folder, "feed.xml"), StandardCharsets.UTF_8).replaceAll("\\s+", "");
		// The RFC 822 pattern has no spaces so that it matches the stripped feed, and it formats
		// in GMT.
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE,ddMMMyyyyHH:mm:ssz", Locale.US);
		rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The date is parsed at local midnight and shown in GMT, so the expected value follows the
		// machine's time zone just as the feed's does.
		String published = rfc822.format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-02"));
		assertTrue(feed, feed.startsWith("<?xmlversion=\"1.0\"encoding=\"UTF-8\"?><rssversion=\"2.0\"><channel><title>agents</title>"
				+ "<link>http://example.com/news/</link><description>Newsofagents</description><language>en</language><pubDate>")
				&& feed.contains("<image><title>agents</title><url>http://example.com/logo.png</url><link>http://example.com/</link>")
				&& feed.contains("<textInput><title>Search</title><description>Searchthenews</description><name>q</name>")
				&& feed.contains("<item><title>Secondpost</title><link>http://example.com/news/2.html</link>"
						+ "<description>Theseconditem</description><pubDate>" + published + "</pubDate></item>")
				&& feed.contains("<item><title>Thirdpost</title><link>http://example.com/news/3.html</link><pubDate>"));
	}

	@Test
	public void velocityUtilsInTemplates() throws Exception {
		// Results are joined by '|' so that the one expected string lines up with the calls in
		// order; $data.url.text is the page URL the list iterator gives.
		String template = "$Utils.escapeXML('a<b&')|$Utils.escapeIdent(' 1a-b ')|$Utils.stringBetween('x[y]z', '[', ']')"
				+ "|$Utils.encodeURL('a b&c')|$Utils.decodeURL('a+b%26c')|$Utils.xmlTag('t', 'v<')$Utils.xmlTag('e', ' ')"
				+ "|<t$Utils.xmlAttr('a', '\"')$Utils.xmlAttr('b', '')/>|$Utils.baseURL($data.url.text)|$Utils.baseURL('http://a.com')"
				+ "|$Utils.baseURL('http://a.com/b/c.html?x=/y#z/')|$Utils.expandURL('../d.html?q=1', $data.url.text)"
				+ "|$Utils.expandURL('/e', 'http://a.com/b/')|$Utils.expandURL('http://f.org/', 'http://a.com/')";
		CustomDataSource page = new CustomDataSource();
		File file = new File(dir.getRoot(), "utils.txt");
		page.setOutputFileName(file.getPath());
		// Empty header and footer leave only the single row's body in the file.
		page.setHeaderTemplate("");
		page.setBodyTemplate(template);
		page.setFooterTemplate("");
		// Renaming the "local_loop" capture to "url" lets the template read the list value as
		// $data.url.text.
		page.addField(new CaptureItem("local_loop")).setName("url");
		AgentRunner.run(dir.getRoot(), new Object[] { new ListIterator(new Object[] { "http://a.com/b/c/page.html" }), page });
		// In the expected text, xmlTag with a blank value gives the empty element "<e/>", and
		// xmlAttr with '' adds no attribute. baseURL keeps the path up to its last '/', ignoring
		// any '/' in the query or fragment, and adds '/' to a bare host. expandURL resolves a
		// relative or rooted path against the base and keeps an absolute URL as is.
		assertEquals("a&lt;b&amp;|_1a_b|y|a+b%26c|a b&c|<t>v&lt;</t><e/>|<t a='&quot;'/>|http://a.com/b/c/|http://a.com/"
				+ "|http://a.com/b/|http://a.com/b/d.html?q=1|http://a.com/e|http://f.org/",
				FileUtils.readFileToString(file, StandardCharsets.UTF_8));
	}

	@Test
	public void stoppingAgentAddsNoRowUnmakeableFolderFailsWithCode2AndPageAppendsInItsEncoding() throws Exception {
		// A plain file stands where a folder is needed, so no output folder under it can be made.
		File file = dir.newFile("file");
		CustomDataSource page = new CustomDataSource();
		RSSDataSource feed = new RSSDataSource();
		for (AbstractDatasource datasource : new AbstractDatasource[] { page, feed }) {
			datasource.initWithContext(new StateContext(new AgentContext()));
		}
		page.setOutputFileName(file.getPath() + "/${x}sub/out.txt");
		feed.setOutputFileName(file.getPath() + "/sub/feed.xml");
		// Both kinds of data source report a folder they cannot make with code 2.
		assertEquals(2, assertThrows(DataSourceException.class, page::open).getCode());
		assertEquals(2, assertThrows(DataSourceException.class, feed::open).getCode());
		// A bare file name is written in the working folder.
		try {
			page.setOutputFileName("bare.txt");
			feed.setOutputFileName("bare.xml");
			page.open();
			feed.open();
			page.fillBegin();
			page.fillEnd();
			feed.close();
			assertTrue(new File("bare.txt").exists() && new File("bare.xml").exists());
		} finally {
			FileUtils.deleteQuietly(new File("bare.txt"));
			FileUtils.deleteQuietly(new File("bare.xml"));
		}

		// A fresh AgentContext is kept in hand so that the test can set stopping on the context
		// this page sees.
		AgentContext agentContext = new AgentContext();
		page.initWithContext(new StateContext(agentContext));
		page.setOutputFileName(new File(dir.getRoot(), "out.txt").getPath());
		page.setHeaderTemplate("<");
		page.setBodyTemplate("row");
		page.setFooterTemplate(">");
		page.addField(new CaptureItem("c"));
		page.open();
		page.fillBegin();
		// Stopping is set after fillBegin, so the header "<" and the footer ">" are written but
		// the row is not; this gives "<>" and processed_rows 0.
		agentContext.setStopping(true);
		page.fill(new DataRow(new IData[] { new TextData(page.getFields()[0].getCapture(), "v") }));
		page.fillEnd();
		page.close();
		assertEquals(0, page.getDatasourceStatinfo().getData("processed_rows"));
		assertEquals("<>", FileUtils.readFileToString(new File(dir.getRoot(), "out.txt"), StandardCharsets.UTF_8));

		// In ISO-8859-1 "\u00fc" is the one byte 0xFC; with append set the first run's text stays in front.
		agentContext.setStopping(false);
		page.setEncoding("ISO-8859-1");
		page.setHeaderTemplate("\u00fc");
		// The order matters: the appending pass first keeps "<>" and adds header and footer, then
		// the overwriting pass leaves only the new header and footer. No row is filled, so the
		// body never appears.
		for (boolean append : new boolean[] { true, false }) {
			page.setAppend(append);
			page.open();
			page.fillBegin();
			page.fillEnd();
			page.close();
			assertArrayEquals(append ? new byte[] { '<', '>', (byte) 0xFC, '>' } : new byte[] { (byte) 0xFC, '>' },
					FileUtils.readFileToByteArray(new File(dir.getRoot(), "out.txt")));
		}
		// An unknown encoding makes open fail with code -1 rather than 2.
		page.setEncoding("no-such-encoding");
		assertEquals(-1, assertThrows(DataSourceException.class, page::open).getCode());
	}

	@Test
	public void fileDataIteratorReadsTextLinesAndExcelRows() throws Exception {
		FileUtils.writeStringToFile(new File(dir.getRoot(), "lines.txt"), "one\ntwo\n", StandardCharsets.UTF_8);
		// Each line of the text file is one row whose single value is named "line".
		FileDataIterator text = new FileDataIterator("${in}/lines.txt");
		text.setVarNames(new String[] { "line" });
		assertEquals("one,;two,;", rows(text, "line"));

		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), "book.xls"))) {
			HSSFSheet sheet = workbook.createSheet("Data");
			// Row 0 is the header that setSkipHeader drops; row 2 has no second cell, so "b" comes
			// out empty.
			String[][] cells = { { "a", "b" }, { "1", "x" }, { "2" } };
			for (int r = 0; r < cells.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < cells[r].length; c++) {
					row.createCell(c).setCellValue(cells[r][c]);
				}
			}
			// A number and a formula are read as they show.
			sheet.createRow(3).createCell(0).setCellValue(3);
			// A4 holds 3, so the formula shows 6; both are read as "3" and "6" and not as
			// decimals.
			sheet.getRow(3).createCell(1).setCellFormula("A4*2");
			workbook.write(out);
		}
		FileDataIterator excel = new FileDataIterator("${in}/book.xls");
		excel.setFormat(FileDataIterator.FORMAT_EXCEL);
		excel.setSkipHeader(true);
		excel.setVarNames(new String[] { "a", "b" });
		// Without a sheet name the Excel run fails with IllegalStateException, which propagates
		// out of rows().
		assertThrows(IllegalStateException.class, () -> rows(excel, "a", "b"));
		excel.setSheetName("Data");
		assertEquals("1,x,;2,,;3,6,;", rows(excel, "a", "b"));
	}

	@Test
	public void filesIteratorGivesMatchingFilesOfEachFolder() throws Exception {
		// Folder a has one .doc file and a subfolder file; folder b has a subfolder file too.
		for (String name : new String[] { "a/x.txt", "a/y.csv", "a/z.doc", "a/sub/w.txt", "b/v.csv", "b/sub/u.txt" }) {
			FileUtils.touch(new File(dir.getRoot(), name));
		}
		// Folder a is searched with subfolders and folder b without, so a/sub/w.txt is read but
		// b/sub/u.txt is not, and z.doc matches neither mask; the masks are split on ',' with or
		// without a space.
		FilesIterator files = new FilesIterator(new FilesIteratorFolder[] { new FilesIteratorFolder("${in}/a", "*.txt, *.csv", true),
				new FilesIteratorFolder(dir.getRoot() + "/b", "*.txt,*.csv", false) });
		List<String> rows = Arrays.asList(rows(files, "local_loop").split(",;"));
		List<String> paths = new ArrayList<>();
		for (String row : rows) {
			// Each path is cut after the temporary folder's name, so the check does not depend on
			// where that folder is.
			paths.add(row.substring(row.indexOf(dir.getRoot().getName()) + dir.getRoot().getName().length()));
		}
		// Sorting makes the check independent of the order the folders are listed in.
		paths.sort(null);
		assertEquals("[/a/sub/w.txt, /a/x.txt, /a/y.csv, /b/v.csv]", paths.toString());

		// Read to the end, restarted, and read again, as when its loop runs a second time.
		AgentContext agentContext = new AgentContext();
		// Outside an agent run ${in} has to come from this AgentContext, because the first
		// folder's path uses it.
		agentContext.getVariableSet().setValue("in", dir.getRoot().getPath());
		files.initWithContext(new StateContext(agentContext));
		for (int pass = 0; pass < 2; pass++) {
			// values() reads the iterator to its end, so restart must return true and rewind it
			// before the second pass gives the same paths.
			assertEquals(rows.toString(), values(files));
			assertTrue(files.restart());
		}
	}

	@Test
	public void listIteratorGivesEnabledValuesArraysAndListItems() throws Exception {
		ListItem item = new ListItem("c");
		item.addData("d");
		ListIterator list = new ListIterator(new Object[] { "v1", new String[] { "a", "b" }, "skipped", item });
		// A disabled element yields no row, so "skipped" never appears.
		list.setEnabled("skipped", false);
		list.setVarNames(new String[] { "x", "y" });
		// x and y take the array's two items and the ListItem's value and added data, and stay
		// empty for a plain value.
		assertEquals("v1,,,;v1,a,b,;v1,c,d,;", rows(list, "local_loop", "x", "y"));
	}

	@Test
	public void listIteratorEditsApplyFromRestart() {
		ListIterator list = new ListIterator(new Object[] { "a", "b", "c" });
		list.removeElements(new int[] { 0, 1 });
		list.addElements(new Object[] { "d", "e" });
		list.disableAll();
		list.setEnabled(2, true);
		// After disableAll only the element re-enabled at index 2 is read.
		assertEquals("[e]", values(list));
		list.enableAll();
		list.removeElement("d");
		list.restart();
		assertEquals("[b, e]", values(list));
		list.clear();
		list.restart();
		// After clear and restart the list is empty and hasNext is false.
		assertTrue(list.isEmpty() && !list.hasNext());
	}

	/**
	 * Collects the first value of each step until hasNext is false, which leaves the iterator at
	 * its end.
	 */
	private static String values(IIterator iterator) {
		List<Object> values = new ArrayList<>();
		while (iterator.hasNext()) {
			// next(null) is enough here because only the returned values are read.
			values.add(iterator.next(null)[0].getValue());
		}
		return values.toString();
	}

	@Test
	public void pluginStartRegistersTheDriversOnce() {
		RunAgent.init();
		// Calling init twice still lists each driver once, in registration order.
		RunAgent.init();
		List<String> names = new ArrayList<>();
		for (DBDriversRegistry.Item item : DBDriversRegistry.instance().getItems()) {
			names.add(item.getName());
		}
		assertEquals("[MySQL, MSSQL (JTDS), MSSQL (4.0), PostgresSQL, JDBC]", names.toString());
	}

	@Test
	public void savedDriversAndDataSourcesAreRestoredUnderTheirAliases() throws Exception {
		RunAgent.init();
		for (DBDriversRegistry.Item item : DBDriversRegistry.instance().getItems()) {
			// Each registered driver class is built through its no-argument constructor.
			IDBDataSourceDriver driver = item.getDriverClass().getDeclaredConstructor().newInstance();
			String xml = Serializer.toXML(driver);
			// The saved XML names the driver by its alias and not by its package.
			assertTrue(xml, !xml.contains(item.getDriverClass().getPackage().getName()));
			// Restoring from XML and cloning gives back the same XML.
			assertEquals(xml, Serializer.toXML(((IDBDataSourceDriver) Serializer.fromXML(xml)).clone()));
		}
		H2DBDataSourceDriver h2 = new H2DBDataSourceDriver();
		// An H2 driver restored from XML can still open an in-memory connection, which is closed
		// right away.
		h2.setUrl("mem:restored");
		((IDBDataSourceDriver) Serializer.fromXML(Serializer.toXML(h2))).getConnection().close();

		RSSDataSource feed = new RSSDataSource();
		feed.setName("feed");
		String xml = Serializer.toXML(feed);
		// The feed and its fields are saved under the RSSDatasource and RSSDatasourceField
		// aliases.
		assertTrue(xml, xml.startsWith("<RSSDatasource>") && xml.contains("<RSSDatasourceField>"));
		IDataSourceField[] fields = ((RSSDataSource) Serializer.fromXML(xml)).getFields();
		// The restored feed keeps all 17 fields in order, with itemPublishDate last.
		assertEquals(17, fields.length);
		assertEquals("itemPublishDate", fields[16].getName());
	}

	/**
	 * A concrete OCRFactory with a public no-argument constructor, for the builder to instantiate.
	 */
	public static class Factory implements OCRFactory {
	}

	@Test
	public void ocrFactoryBuilderBuildsTheClassSet() {
		// With no class set, newInstance throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> new OCRFactoryBuilder().newInstance());
		OCRFactoryBuilder.setFactoryClazz(OCRFactory.class);
		// Setting the interface itself fails in the same way, since an interface cannot be
		// instantiated.
		assertThrows(IllegalStateException.class, () -> new OCRFactoryBuilder().newInstance());
		OCRFactoryBuilder.setFactoryClazz(Factory.class);
		// The cast shows that the instance is of the class that was set.
		assertNotNull((Factory) new OCRFactoryBuilder().newInstance());
	}
}
