/*
 * Keeps one Lucene IndexWriter per index directory and applies adds, updates and deletes through
 * it under a lock shared per path. pushIndex submits an UpdateIndexTask to the path's executor and
 * waits for it to finish. The task takes the lock, fetches or opens a writer through
 * getIndexWriter, stamps a uuid and timestamps, and commits. The removeIndex variants take the
 * same lock, delete, commit and close the writer, and getIndexWriter later replaces the closed
 * writer. writerMap and lockMap are static, so every instance shares the same writers and locks.
 */
package com.ds.index.sync;

import com.ds.common.util.IOUtility;
import com.ds.index.IndexFactory;
import com.ds.index.config.IndexConfigFactroy;
import com.ds.index.config.JLucene;
import com.ds.index.config.bean.JIndexWriter;
import com.ds.vfs.sync.SyncFactory;
import com.ds.web.RemoteConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class IndexSyncLocal {

	
	/**
	 * In this class it is only passed to SyncFactory.getLocalService during deletes.
	 */
	private Path localDiskPath;
	private String vfsPath = "root/index/";
	private long syncDelayTime;
	private int maxTaskSize;


	static Map<String, List<Callable>> tasks = new HashMap();
	/**
	 * Keyed by directory path. It is a plain HashMap, so every access goes through getLock's
	 * synchronized block.
	 */
	static Map<String, ReentrantLock> lockMap = new HashMap();

	/**
	 * Gives one lock per index path and creates it on first request, so every task and delete for
	 * the same path shares that lock.
	 */
	static ReentrantLock getLock(String path) {
		synchronized (lockMap) {
			ReentrantLock lock = lockMap.get(path);
			if (lock == null) {
				lock = new ReentrantLock();
				lockMap.put(path, lock);
			}
			return lock;
		}
	}

	/**
	 * Keyed by the string built in getIndexWriter. For example, id "a" with path "/x" gives
	 * "a[/x]".
	 */
	public static Map<String, IndexWriter> writerMap = new ConcurrentHashMap();
	public static Map<Path, List<Document>> indexDocMap = new ConcurrentHashMap();

	private static final Log logger = LogFactory
			.getLog(IndexSyncLocal.class);


	public IndexSyncLocal(Path localDiskPath, long syncDelayTime,int maxTaskSize) {
		this.syncDelayTime = syncDelayTime;
		this.maxTaskSize = maxTaskSize;
		this.localDiskPath = localDiskPath;

	}

	/**
	 * Creates any missing parent folders and refuses an existing file that cannot be written. It
	 * then copies the stream and shuts down both streams.
	 */
	private void copyStreamToFile(InputStream input, File file)
			throws IOException {
		if ((file.getParentFile() != null)
				&& (!file.getParentFile().exists()))
			file.getParentFile().mkdirs();
		if ((file.exists()) && (!file.canWrite())) {
			String message = "Unable to open file " + file
					+ " for writing.";
			throw new IOException(message);
		}
		FileOutputStream output = new FileOutputStream(file);
		IOUtility.copy(input, output);
		IOUtility.shutdownStream(input);
		IOUtility.shutdownStream(output);
	}


	/**
	 * Returns a new IKAnalyzer whatever class is passed in.
	 */
	public Analyzer getAnalyzer(Class clazz) {
		return new IKAnalyzer();

	}


	private IndexWriter getIndexWriter(JLucene lucene) throws IOException {
		String path = lucene.getFsDirectory().getPath();
		String id = lucene.getFsDirectory().getId();
		String wpath = id +"["+path+"]";
		// Creation happens inside the map's monitor, so two threads cannot each open a writer on
		// one directory. Lucene's directory write lock would make the second writer fail.
		synchronized (writerMap) {
			IndexWriter writer = writerMap.get(wpath);
			if (writer == null) {
				JIndexWriter jIndexWriter = lucene.getIndexWriter();
				Directory dir = null;
				try {
					dir = IndexFactory.getFSDirectory(lucene.getFsDirectory());
					Class analyzerClass = lucene.getIndexWriter().getAnalyzer();
					Analyzer analyzer = getAnalyzer(analyzerClass);
					IndexWriterConfig cfg = new IndexWriterConfig(analyzer);
					IndexWriterConfig.OpenMode openMode = jIndexWriter.getOpenMode();
					// The configured open mode decides whether an existing index is created anew
					// or appended to.
					cfg.setOpenMode(openMode);
					writer = new IndexWriter(dir, cfg);
					writerMap.put(wpath, writer);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (!writer.isOpen()) {
				// drop the closed writer so a fresh one is opened
				writerMap.remove(wpath);
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Java monitors are reentrant, so this recursive call re-enters the block, finds
				// no entry, and builds a new writer.
				writer = getIndexWriter(lucene);
			}
			return writer;
		}
	}


	/**
	 * Runs under the path's lock. The writer is closed after the commit but stays in writerMap
	 * until the next getIndexWriter call finds it closed and opens a new one.
	 */
	public void removeIndex(Query query, JLucene luceneBean) throws IOException {

		// This is the same path lock that UpdateIndexTask uses, so a delete cannot interleave with
		// an add or update on that path.
		ReentrantLock lock = getLock(luceneBean.getFsDirectory().getPath());
		lock.lock();
		try {
			IndexWriter writer = getIndexWriter(luceneBean);
			SyncFactory.getLocalService(localDiskPath);
			writer.deleteDocuments(query);
			try {
				if (writer!=null&&writer.isOpen()) {
					writer.commit();
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				// A failure while committing or closing is only printed, and the method still
				// returns normally.
				e.printStackTrace();
			}
		} finally {
			lock.unlock();
		}
	}

	public void removeIndex(JLucene luceneBean) throws IOException {

		ReentrantLock lock = getLock(luceneBean.getFsDirectory().getPath());
		lock.lock();
		try {
			IndexWriter writer = getIndexWriter(luceneBean);
			SyncFactory.getLocalService(localDiskPath);
			// The term matches exactly because the uuid is indexed as an untokenized StringField
			// when it is created in UpdateIndexTask.
			writer.deleteDocuments(new Term(IndexConfigFactroy.uuid, luceneBean.getUuid()));
			try {
				if (writer!=null&&writer.isOpen()) {
					writer.commit();
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Adds or updates one document on the executor thread, holding the path lock it was given, and
	 * returns the bean with its uuid set.
	 */
	class UpdateIndexTask<T extends JLucene> implements Callable<JLucene> {

		Document document;
		public T luceneBean;
		private final ReentrantLock lock;

		public UpdateIndexTask(Document document, T luceneBean, ReentrantLock lock) {
			this.document = document;
			this.luceneBean = luceneBean;
			this.lock = lock;
		}

		public T call() throws IOException {
			IndexWriter writer = null;
			try {
				// The body runs once, because lock() makes isHeldByCurrentThread true and ends the
				// loop after the first pass. If the thread already held the lock, the body is
				// skipped and the bean is returned untouched.
				while (!lock.isHeldByCurrentThread()) {
					lock.lock();
					logger.info("start log index by Lucene" + luceneBean.getJson());
					writer = getIndexWriter(luceneBean);
					IndexableField indexField = document.getField(IndexConfigFactroy.uuid);
					// A present, non-empty uuid field selects an update. Lucene's updateDocument
					// deletes the documents carrying that uuid term and then adds this one.
					if ((document.getField(IndexConfigFactroy.uuid) != null) && !document.getField(IndexConfigFactroy.uuid).stringValue().equals("")) {//修改

						// Each timestamp is added twice, once stored so it can be read back and
						// once as doc values so it can be sorted or filtered by range.
						StoredField storedField = new StoredField(IndexConfigFactroy.updatetime, System.currentTimeMillis());
						document.add(storedField);
						document.add(new NumericDocValuesField(IndexConfigFactroy.updatetime, System.currentTimeMillis()));
						writer.updateDocument(new Term(IndexConfigFactroy.uuid, indexField.stringValue()), document);
					} else {//新增
						String uuid = java.util.UUID.randomUUID().toString();
						// The new uuid is written back to the bean, which pushIndex returns to its
						// caller.
						luceneBean.setUuid(uuid);
						indexField = new StringField(IndexConfigFactroy.uuid, uuid, Field.Store.YES);
						document.add(indexField);
						StoredField storedField = new StoredField(IndexConfigFactroy.createtime, System.currentTimeMillis());
						document.add(new NumericDocValuesField(IndexConfigFactroy.createtime, System.currentTimeMillis()));
						document.add(storedField);
						storedField = new StoredField(IndexConfigFactroy.updatetime, System.currentTimeMillis());
						document.add(storedField);
						document.add(new NumericDocValuesField(IndexConfigFactroy.updatetime, System.currentTimeMillis()));
						writer.addDocument(document);
					}
					// The writer is committed but kept open in writerMap for the next task, unlike
					// in the delete paths.
					if (writer!=null&&writer.isOpen()) {
						writer.commit();
						writer.flush();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// The unlock is guarded so that a failure before lock() does not raise an
				// IllegalMonitorStateException.
				if (lock.isHeldByCurrentThread()) {
					lock.unlock();
				}
			}
			return luceneBean;


		}
	}


	/**
	 * Runs on the path's executor and returns once the task has run, so a new document's uuid is
	 * on the returned bean and the document is committed.
	 */
	public JLucene pushIndex(final JLucene luceneBean, Document document) throws IOException {


		String path = luceneBean.getFsDirectory().getPath();
		ReentrantLock lock = getLock(path);
		// Each path has its own executor. The blocking get() makes this call synchronous, so the
		// commit has happened before the method returns.
		ExecutorService service = RemoteConnectionManager.getConntctionService(path);
		try {
			service.submit(new UpdateIndexTask(document, luceneBean, lock)).get();
		} catch (InterruptedException | ExecutionException e) {
			// An interruption, or a failure inside the task wrapped in an ExecutionException, is
			// rethrown as an IOException with the original as its cause.
			throw new IOException(e);
		}
		return luceneBean;


	}

	// 得到全路径包信息
	public static String getFolderPath(String path) {
		// Normalizes slashes and drops the last segment. For example, "a\\b\\c.txt" becomes
		// "a/b/c.txt", splits into [a, b, c.txt], and gives "a/b/". A leading slash survives, so
		// "/a/b" gives "/a/", and a path with no slash gives "".
		path = path.replaceAll("\\\\", "/");
		path = path.replaceAll("//", "/");
		String[] paths = path.split("/");
		String folderPath = "";
		for (int i = 0; i < paths.length - 1; i++) {
			folderPath += paths[i] + "/";
		}
		return folderPath;
	}

	// 格式化路径
	public static String formartPath(String path) {
		// For example, "a\\b" becomes "a/b/", while a path that already ends in "/" is returned
		// with only its slashes normalized.
		path = path.replaceAll("\\\\", "/");
		path = path.replaceAll("//", "/");
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		return path;
	}

	public static void main(String[] args) throws IOException {
		Lock lock = new ReentrantLock();
		lock.tryLock();

	}


}
