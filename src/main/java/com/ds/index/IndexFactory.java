/*
 * Builds, stores, deletes and searches Lucene documents for indexable beans, and mirrors each
 * indexed bean's JSON into a VFS file. Indexing runs from addIndex through the per-index config to
 * addIndexBean. That method either parks the bean as JSON in a path-keyed cache or turns its
 * fields into a Document and hands it to the IndexSyncLocal queue for the index directory. search
 * builds a BooleanQuery and Sort from a Condition tree, opens a reader on the same directory,
 * pages the hits and rebuilds beans from stored JSON or fields. The singleton owns the cache and
 * the map of queues, which every caller shares.
 */
package com.ds.index;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.ds.common.JDSException;
import com.ds.common.cache.Cache;
import com.ds.common.cache.CacheManagerFactory;
import com.ds.common.logging.Log;
import com.ds.common.logging.LogFactory;
import com.ds.common.md5.MD5;
import com.ds.common.md5.MD5InputStream;
import com.ds.common.query.Condition;
import com.ds.common.query.ConditionKey;
import com.ds.common.query.JLuceneIndex;
import com.ds.common.query.Order;
import com.ds.common.util.DateUtility;
import com.ds.config.JDSConfig;
import com.ds.config.ListResultModel;
import com.ds.index.config.IndexConfigFactroy;
import com.ds.index.config.JLucene;
import com.ds.index.config.JLuceneBean;
import com.ds.index.config.bean.JFSDirectory;
import com.ds.index.config.bean.JField;
import com.ds.index.sync.IndexSyncLocal;
import com.ds.jds.core.esb.EsbUtil;
import com.ds.vfs.FileInfo;
import com.ds.vfs.ct.CtVfsFactory;
import com.ds.vfs.ct.CtVfsService;
import com.ds.vfs.index.FileIndex;
import com.ds.vfs.service.VFSClientService;
import com.ds.vfs.sync.SyncFactory;
import com.ds.web.RemoteConnectionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.sf.cglib.beans.BeanMap;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.uhighlight.DefaultPassageFormatter;
import org.apache.lucene.search.uhighlight.PassageFormatter;
import org.apache.lucene.search.uhighlight.PassageScorer;
import org.apache.lucene.search.uhighlight.UnifiedHighlighter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSLockFactory;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.store.SimpleFSLockFactory;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class IndexFactory {
    /**
     * Monitor shared by the singleton creation in getInstance and by queue creation in
     * getIndexSyncLocal.
     */
    public static final String THREAD_LOCK = "Thread Lock";

    /**
     * volatile so that the unsynchronized first null check in getInstance sees a fully built
     * instance once another thread has published it.
     */
    private static volatile IndexFactory instance;

    private static final String LineNumName = "lineNum";
    /**
     * Field that holds the VFS path of the mirrored file; it is also the default field of the base
     * query in getQuery.
     */
    private static final String PathName = "path";

    public static final Log logger = LogFactory.getLog("JDS", IndexFactory.class);
    /**
     * Used only when caching pending beans in addIndexBean, so that cached JSON has snake-case
     * property names.
     */
    private static final SerializeConfig config = new SerializeConfig();

    
    static {
        // 这个变成蛇形的转化
        config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;

    }
    /**
     * Maps a VFS file path to the JSON of a bean whose indexing is waiting for that file;
     * addIndexBean fills it, getIndexByPath reads it and addFileIndex consumes it.
     */
    private final Cache<String, String> indexCache;
    
	/**
	 * One queue per absolute index directory; deleteIndex and addIndexBean both resolve the path
	 * the same way, so writes and deletes for one index go through the same queue.
	 */
	private Map<Path, IndexSyncLocal> localMap = new ConcurrentHashMap<Path, IndexSyncLocal>();

    private IndexConfigFactroy configFactory = IndexConfigFactroy.getInstance();

    private SyncFactory syncFactory = SyncFactory.getInstance();
    
    

    /**
     * Double-checked locking: the common path reads the volatile field without locking, and the
     * second check inside the lock keeps two racing threads from both constructing an instance.
     */
    public static IndexFactory getInstance() {
        if (IndexFactory.instance == null ) {
            synchronized (THREAD_LOCK) {
                if (IndexFactory.instance == null )  {
                    IndexFactory.instance = new IndexFactory();
                }
            }
        }
        return IndexFactory.instance;
    }

    /**
     * Package-private so other code goes through getInstance.
     */
    IndexFactory() {

        indexCache = CacheManagerFactory.createCache("JDS", "IndexCache", 100 * 1024 * 1024, 10 * 60 * 1000L);

    }

    /**
     * Returns null both when nothing is cached for the path and when the cached string is empty;
     * otherwise parses the cached JSON back into a JLuceneBean.
     */
    public JLuceneBean getIndexByPath(String path) {
        String json = indexCache.get(path);
        JLuceneBean jLucene = null;
        if (json != null && !json.equals("")) {
            jLucene = JSONObject.parseObject(json, JLuceneBean.class);
        }
        return jLucene;
    }

    /**
     * Drops the pending entry so a later addFileIndex for the same path builds a fresh FileIndex
     * rather than reusing this bean.
     */
    public void removeIndexPath(String path) {
        indexCache.remove(path);
    }

    
    
    /**
     * One sync queue per index directory path; concurrent first calls for the same path get the
     * same queue.
     */
    public IndexSyncLocal getIndexSyncLocal(Path path,Long delayTime,int maxTaskSize) {
    	// Lock-free fast path for queues that already exist. delayTime and maxTaskSize take effect
    	// only when the queue for this path is first created; later calls with other values get
    	// the existing queue unchanged.
    	IndexSyncLocal sync = localMap.get(path);
		if (sync == null) {
			synchronized (THREAD_LOCK) {
				sync = localMap.computeIfAbsent(path, key -> new IndexSyncLocal(key, delayTime, maxTaskSize));
			}

		}
		return sync;
	}
    
    /**
     * Turns one configured field into the Lucene fields that represent it, chosen by the field's
     * declared class. A null value becomes "" for text and "0" for numbers, so a null Long is
     * indexed as 0. A value whose text does not parse as the declared number type throws
     * NumberFormatException, which addIndexBean catches.
     */
    private List<Field> getIndexField(JField fieldBean) {
        List<Field> fields = new ArrayList<Field>();
        Field indexField = null;

        Class clazz = fieldBean.getClazz();
        String name =fieldBean.getName();

        Field.Store store = fieldBean.getStore();
        Object value =fieldBean.getValue();

        // Point fields are searchable but not retrievable, so numeric fields need this separate
        // stored copy of the value's text when Store.YES is set; search reads it back with
        // stringValue.
        StoredField storedField = null;
        if (store.equals(Field.Store.YES)) {
            // 根据情况结合使用。
            storedField = new StoredField(name, (value == null ? "" : value.toString()));
        }
        /**
         * 字符串索引
         */
        if (String.class.isAssignableFrom(clazz)) {
                fields.add(new StringField(fieldBean.getName(), (value == null ? "" : value.toString()), store));   //索引就创建StringField,不索引用StoredField，正好对应上store的意思。
        } else if (Long.class.isAssignableFrom(clazz)) {

                /**
                 * 整形在Lucene使用点方式进行比较。需要对整形进行序列化。
                 */
                fields.add(new LongPoint(name, Long.valueOf((value == null ? "0" : value.toString()))));
                // The point and the stored copy share the field name, so range queries in getQuery
                // hit the point while search reads the stored string.
                if (storedField != null) {
                    fields.add(storedField);
                }

        } else if (Integer.class.isAssignableFrom(clazz)) {

                    /**
                     * 整形在Lucene使用点方式进行比较。需要对整形进行序列化。
                     */
                    fields.add(new IntPoint(name, Integer.valueOf((value == null ? "0" : value.toString()))));
                    if (storedField != null) {
                        fields.add(storedField);
                    }


        } else if (Float.class.isAssignableFrom(clazz)) {

                /**
                 * 浮点数在Lucene使用点方式进行比较。
                 */
                fields.add(new FloatPoint(name, Float.valueOf((value == null ? "0" : value.toString()))));
                if (storedField != null) {
                    fields.add(storedField);
                }

        } else if (Double.class.isAssignableFrom(clazz)) {

                /**
                 * 浮点数在Lucene使用点方式进行比较。
                 */
                fields.add(new DoublePoint(name, Double.valueOf((value == null ? "0" : value.toString()))));
                if (storedField != null) {
                    fields.add(storedField);
                }

        } else if (StringBuffer.class.isAssignableFrom(clazz)) {

                // StringBuffer values become tokenized full-text fields, whereas String values
                // above stay single untokenized terms that EQUALS and IN can match exactly.
                fields.add(new TextField(name, (value == null ? "" : value.toString()), store));

        } 
        else {

                // Any other class is only stored, never indexed, so conditions on such a field
                // cannot match it.
                fields.add(new StoredField(name, (value == null ? "" : value.toString())));

        }
        return fields;
    }


    /**
     * Removes the index entry described by the bean through its directory's sync queue, so the
     * delete is ordered with pending writes to that directory.
     */
    public <V extends JLuceneIndex,T extends ConditionKey>void deleteIndex(JLucene luceneBean) throws IOException {

        String pathStr = luceneBean.getFsDirectory().getPath();
        // Same path rule as getFSDirectory: the configured directory path under the absolute data
        // path.
        Path path = Paths.get(JDSConfig.Config.dataPath().getAbsolutePath() + File.separator + pathStr);

		IndexSyncLocal sync = getIndexSyncLocal(path, luceneBean.getFsDirectory().getSyncDelayTime(),
				luceneBean.getFsDirectory().getMaxTaskSize());
		if (sync != null) {
			sync.removeIndex(luceneBean);
		}
    }

    /**
     * Deletes every document that a search with the same condition would match, since it uses the
     * same getQuery construction; the index config is looked up from the condition's index bean.
     */
    public <V extends JLuceneIndex,T extends ConditionKey> void deleteIndex(Condition<T, V> condition) throws IOException,IllegalAccessException, InstantiationException, InvocationTargetException{
    	Query query = getQuery(null,condition);
    	 
    	JLucene luceneBean = configFactory.getJLuceneConfig(condition.getIndex());
    	String pathStr = luceneBean.getFsDirectory().getPath();
        Path path = Paths.get(JDSConfig.Config.dataPath().getAbsolutePath() + File.separator + pathStr);

		IndexSyncLocal sync = getIndexSyncLocal(path, luceneBean.getFsDirectory().getSyncDelayTime(),
				luceneBean.getFsDirectory().getMaxTaskSize());
		if (sync != null) {
			sync.removeIndex(query, luceneBean);
		}
    	
    }
    

    
    
    
    /**
     * Defaults to wait=true, so a bean with VFS file paths is cached and not indexed until
     * addFileIndex picks it up.
     */
    public JLucene addIndexBean(JLucene luceneBean) {
    	return this.addIndexBean(luceneBean,true);
    }

    /**
     * Either defers or indexes. With wait set and at least one VFS file path, it caches the bean
     * JSON under every path and returns the bean unchanged. Otherwise, if the bean is valid for
     * indexing, it builds a Document and queues it; the returned bean is whatever the queue's
     * pushIndex returns. Any failure while building or queueing is printed and the input bean is
     * returned.
     */
    public JLucene addIndexBean(JLucene luceneBean,boolean wait) {
        IndexSyncLocal sync = null;
        // Example: a bean with paths ["/a.txt", "/b.txt"] and wait=true produces two cache entries
        // with the same JSON and no Document.
        if(luceneBean.getVfsFilePaths()!=null&&luceneBean.getVfsFilePaths().size() > 0 &&wait) {
        	List<String> paths = luceneBean.getVfsFilePaths();
        	for (String path : paths) {
        		indexCache.put(path, JSONObject.toJSONString(luceneBean, config
    					));
    			}
        	return luceneBean;
        }
        // Read before the validity checks, so a bean with no VFS JSON or directory fails here even
        // when nothing is indexed.
        String fileName = luceneBean.getVfsJson().getFileName();
        String vfsPath = luceneBean.getFsDirectory().getVfsPath();
        
        
        if (luceneBean.isIndexValid()) {
            try {
                // Each configured JField can contribute one or two Lucene fields (see
                // getIndexField); all go into one Document.
                Document doc = new Document();
                List<JField> fields = luceneBean.getFields();
                for (JField fieldBean : fields) {
                    List<Field> indexFields = getIndexField(fieldBean);
                    for (Field field : indexFields) {
                        doc.add(field);
                    }
                }
                // The path field lets the index entry be traced to the VFS file, and updateRemote
                // starts the asynchronous write of the bean's JSON into that file.
                if (luceneBean.isVfsValid()) {
                	doc.add(new StringField(PathName, vfsPath + "/" + fileName, Field.Store.YES));	
                	updateRemote(luceneBean.getUserId(), vfsPath, fileName, luceneBean.getJson());
                }
                
                // The stored JSON lets search rebuild the whole bean by parsing it, instead of
                // field by field.
                if ((luceneBean.getJson() != null && !luceneBean.getJson().equals(""))) {
                    doc.add(new StringField(IndexConfigFactroy.jsonkey, luceneBean.getJson(), Field.Store.YES));
                }

                //索引存储
                String pathStr = luceneBean.getFsDirectory().getPath();
                // Resolved the same way as in getFSDirectory, which search uses to open the
                // reader, so the queue writes where searches read.
                Path path = Paths.get(JDSConfig.Config.dataPath().getAbsolutePath() + File.separator + pathStr);
                
                sync = getIndexSyncLocal(path, luceneBean.getFsDirectory().getSyncDelayTime(),
						luceneBean.getFsDirectory().getMaxTaskSize());
                if (sync != null) {
                    // The queue may return a different bean; addIndex copies its uuid back to the
                    // caller's index.
                    luceneBean = sync.pushIndex(luceneBean, doc);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return luceneBean;
    }
    
    /**
     * Indexes a VFS file's text. If no bean is waiting for this path, a new FileIndex carrying the
     * text goes through the normal addIndex route. If one is waiting, its "text" field receives
     * the text and it is indexed directly.
     */
    public void addFileIndex(FileInfo fileInfo,String text ) {
    	 
    	JLuceneBean bean = this.getIndexByPath(fileInfo.getPath());
    	if(bean ==null) {
    		FileIndex fileIndex = new FileIndex(fileInfo);
    		fileIndex.setText(new StringBuffer(text));
    		IndexFactory.getInstance().addIndex(fileIndex );
    	}else {
    		// Removed before indexing, so the pending bean is consumed once.
    		this.removeIndexPath(fileInfo.getPath());
    		//此位置需要覆盖掉 text 属性
    		List<JField> fields=    bean.getFields();
    		for (JField jField : fields) {
				if(jField.getName().equals("text")) {
					jField.setValue(text);
				}
			}
    		// wait=false is needed here: with wait=true the bean, which still has VFS file paths,
    		// would only be cached again and never indexed.
    		IndexFactory.getInstance().addIndexBean(bean,false);
    	}
    	
    }
    
    /**
     * Same as addIndex(JLuceneIndex) except that the config lookup also receives valueMap.
     * Reflection failures in the config lookup are printed and the index is returned without a
     * uuid.
     */
    public JLuceneIndex addIndex(JLuceneIndex index,Map valueMap) {
    	logger.info("start index " + JSONObject.toJSON(index).toString());
        try {
            JLucene luceneBean = configFactory.getJLuceneConfig(index, valueMap);
            luceneBean.setUserId(index.getUserId());
            String json = JSONObject.toJSONString(index);
            luceneBean.setJson(json);
            // The whole index bean is serialized into the Lucene bean's JSON before indexing, so
            // the stored document carries the original object for search to parse back.
            luceneBean = this.addIndexBean(luceneBean);
            // Gives the caller the uuid assigned during indexing, which search also uses to fill
            // the uuid property.
            index.setUuid(luceneBean.getUuid());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Looks up the Lucene config for the index class, attaches the user id and the index's JSON,
     * and indexes through addIndexBean with wait=true.
     */
    public JLuceneIndex addIndex(JLuceneIndex index) {
        logger.info("start index " + JSONObject.toJSON(index).toString());
        try {
            JLucene luceneBean = configFactory.getJLuceneConfig(index);
            luceneBean.setUserId(index.getUserId());
            String json = JSONObject.toJSONString(index);
            
            luceneBean.setJson(json);
            luceneBean = this.addIndexBean(luceneBean);
            index.setUuid(luceneBean.getUuid());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return index;
    }
    
    
    /**
     * Creates the directory and any missing parents; a failure is only printed, and newLocalFile
     * then goes on to create its file.
     */
    private void initTempPath(String tempPath) {
        Path path = Paths.get(tempPath);
        if (Files.notExists(path)) {
            try {
                path = Files.createDirectories(path);
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }
    
    /**
     * Writes json plus a line break to a scratch file, replacing any earlier content, since
     * FileWriter is opened without append. A write error is printed and the file is still
     * returned; errors while closing propagate.
     */
    private File newLocalFile(String tempPath, String json) throws java.io.IOException {
        FileWriter fw = null;
        BufferedWriter writer = null;
        this.initTempPath(tempPath);
        // The file is named tempPath plus ".temp" and sits beside the directory created above, so
        // creating the directory guarantees the file's parent exists.
        File localFile = new File(tempPath+".temp");

        try {
            if (!localFile.exists()) {
                localFile.createNewFile();
            }
            fw = new FileWriter(localFile);
            writer = new BufferedWriter(fw);
            writer.write(json);
            writer.newLine();//换行
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (fw != null) {
                fw.close();
            }
        }
        return localFile;

    }

    /**
     * Opens the Lucene directory for a config, first creating the folder under the data path. The
     * configured class picks the implementation; any class not matched falls back to an in-memory
     * RAMDirectory that ignores the path, so its contents are not persisted to that folder.
     */
    public static Directory getFSDirectory(JFSDirectory fsDirectory)throws IOException {
        Directory directory = null;
        Class clazz = fsDirectory.getFsDirectoryClass();
        String pathStr = fsDirectory.getPath();
        Path path = Paths.get(JDSConfig.Config.dataPath().getAbsolutePath() + File.separator + pathStr);
        // Ensures the folder exists before a file-backed Directory or a DirectoryReader is opened
        // on it.
        Files.createDirectories(path);
        /**
         * SimpleFSDirectory这个类在Lucene中使用java.io.RandomAccessFile来
         * 访问文件。这种模式由于需要在多个线程之间进行同步，因此其速度相对
         * 较慢。
         */
        if (SimpleFSDirectory.class.isAssignableFrom(clazz)) {
            directory = new SimpleFSDirectory(path);
        }
        else if (MMapDirectory.class.isAssignableFrom(clazz)) {
            directory = new MMapDirectory(path);

        } else if (NIOFSDirectory.class.isAssignableFrom(clazz)) {

            /**
             * NIOFSDirectory类使用java.nio.channels.FileChannel来避免对定位
             * 和读取数据进行同步。这样的好处就是不同线程可以结合往同一个索引文件
             * 读写。
             */
            directory = new NIOFSDirectory(path);


        } else if (MMapDirectory.class.isAssignableFrom(clazz)) {
            /**
             * MMapDirectory采用内存与硬盘映射的方式实现查询和写入。
             */
            directory = new MMapDirectory(path);

        } else if (Long.class.isAssignableFrom(clazz)) {
            /**
             * MMapDirectory采用内存与硬盘映射的方式实现查询和写入。
             */
            directory = new MMapDirectory(path);

        } else {

            /**
             * 内存索引存储
             */
            FSLockFactory lockFactory = SimpleFSLockFactory.getDefault();
            // Built with the default simple file lock factory, passed explicitly.
            directory = new RAMDirectory(lockFactory);

        }

        return directory;
    }


    /**
     * Background job that writes one bean's JSON into the VFS file at vfsPath/fileName, creating
     * the file when it does not exist.
     */
    class UpdateRemoteTask implements Runnable{
        private final String json;
        private String vfsPath;
        private String fileName;

        /**
         * userId is accepted but not stored.
         */
        public UpdateRemoteTask(String userId, String vfsPath, String fileName,String json) {
            this.vfsPath = vfsPath;
            this.fileName = fileName;
            this.json = json;
        }

        @Override
        public void run() {
            Integer ln = 0;
            CtVfsService service = CtVfsFactory.getCtVfsService();
            // Normalizes the folder so "docs" and "docs/" both yield "docs/name".
            if (!vfsPath.endsWith("/")) {
                vfsPath = vfsPath + "/";
            }
            String filePath = vfsPath + fileName;
            FileInfo file = null;
            try {
                // A lookup error leaves file null, so the file is then treated as missing and
                // created.
                file = service.getFileByPath(filePath);
            } catch (JDSException e) {
                //取出文件出错就不处理
            }
            try {
                if (file == null) {
                    // A new file gets the JSON as its whole content, uploaded from a scratch file
                    // named by the MD5 hash of the JSON in the temp root.
                    file = service.createFile(vfsPath, fileName);
                    // Because the name is derived from the JSON hash, writing the same JSON twice
                    // reuses the same scratch file name, which newLocalFile overwrites.
                    File localFile = newLocalFile(configFactory.getTempRootPath() + File.separator + MD5.getHashString(json), json);
                    service.upload(file.getPath(), new MD5InputStream(new FileInputStream(localFile)), null);
                    localFile.deleteOnExit();
                } else {
                    // For an existing file the JSON is appended as one line to its current
                    // version; a return of -1 means the append failed.
                    ln = service.writeLine(file.getCurrentVersonId(), json);
                    // 写入失败时改为整体上传
                    if (ln == -1) {
                        // Fallback: the JSON alone is uploaded as the file's content via the same
                        // scratch-file route as for a new file.
                        File localFile = newLocalFile(configFactory.getTempRootPath() + File.separator + MD5.getHashString(json), json);
                        service.upload(file.getPath(), new MD5InputStream(new FileInputStream(localFile)), null);
                        localFile.deleteOnExit();
                        ln = 0;
                    }
                }

            } catch (JDSException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Queues the write on the executor named "updateRemote", so indexing does not wait for VFS
     * I/O; failures inside the task are only printed.
     */
    private void updateRemote(String userId, String vfsPath, String fileName,String json) {
        ExecutorService remoteService = RemoteConnectionManager.getConntctionService("updateRemote");
        remoteService.execute(new UpdateRemoteTask(userId, vfsPath, fileName,json));
    }


    /**
     * Builds a cglib proxy of tClass that also implements all of tClass's directly declared
     * interfaces.
     */
    private <T extends JLuceneIndex> T  newIndex(Class<?> tClass){
        List<Class> classes = new ArrayList<Class>();
        classes.addAll(Arrays.asList(tClass.getInterfaces()));
        // When tClass is itself an interface it is added to the interface list as well.
        if(tClass.isInterface()) {
        	classes.add(tClass);
        }

        MethodInterceptor staticMethodInterceptor = new MethodInterceptor() {
            @Override
            public Object intercept(Object obj, Method method, Object[] objects, MethodProxy proxy) {

                Object returnobj = null;

                try {
                    returnobj = method.invoke(returnobj, objects);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return returnobj;


            }

        };


        T obj = (T) Enhancer.create(tClass,classes.toArray(new Class[classes.size()]), staticMethodInterceptor);
        return obj;
    }

    /**
     * Each ordering key becomes a LONG sort on the field of the same name, reversed when the order
     * is descending. The update-time field is always appended last, newest first, as a tiebreaker.
     * Example: orders [size asc] give Sort(size ascending, updatetime descending).
     */
    private <V extends JLuceneIndex,T extends ConditionKey> Sort getSort(Condition<T, V> condition) {
        List<Order<T>> orderList = condition.getOrderByList();
        List<SortField> sorts = new ArrayList<SortField>();
        Sort mainsort = new Sort();
        for (Order order :orderList) {
            SortField sortfield=  new SortField(order.getKey().toString(), SortField.Type.LONG,!order.isAsc());  //true表示降序
            sorts.add(sortfield);
        }

        SortField updatetimesortfield =  new SortField(IndexConfigFactroy.updatetime, SortField.Type.LONG,true);
        sorts.add(updatetimesortfield);
        mainsort.setSort(sorts.toArray(new SortField[sorts.size()]));
        return mainsort;
    }


    /**
     * Builds a BooleanQuery whose first MUST clause is either the incoming query or a base query.
     * The condition's operator clause is added next, then each child condition is folded in by
     * recursing with the query built so far as the new first clause. Children therefore nest: with
     * children A and B, the result is B applied around A applied around the root.
     */
    private <V extends JLuceneIndex,T extends ConditionKey> Query getQuery(Query query, Condition<T, V> condition) {
        //布尔查询构造器

        BooleanQuery.Builder booQuery =  new BooleanQuery.Builder();

        // Only the root call passes null. With leading wildcards allowed, "*" parses as a wildcard
        // on the path field, so the base clause matches documents that carry some path term.
        if(query==null){
        	QueryParser parse = new QueryParser(PathName, new IKAnalyzer());
            parse.setAllowLeadingWildcard(true);
            try {
				query = parse.parse("*");
			} catch (ParseException e) {
				e.printStackTrace();
			}
            booQuery.add(query, BooleanClause.Occur.MUST);
        }else{
            //第一个条件应该是must
            booQuery.add(query, BooleanClause.Occur.MUST);
        }

        // A null value adds no operator clause, leaving only the base or outer clause and the
        // children.
        if (condition.getValue() != null) {
            switch (condition.getOperator()) {
                // One exact term, so it matches untokenized StringField values only when the whole
                // value is equal.
                case EQUALS:
                    Term term = new Term(condition.getConditionKey().toString(), condition.getValue().toString());
                    TermQuery termQuery = new TermQuery(term);
                    booQuery.add(termQuery, BooleanClause.Occur.MUST);
                    break;
                // MUST_NOT alone would match nothing; the MUST clause added first supplies the
                // documents to exclude from.
                case NOT_EQUAL:
                    Term notterm = new Term(condition.getConditionKey().toString(), condition.getValue().toString());
                    TermQuery notermQuery = new TermQuery(notterm);
                    booQuery.add(notermQuery, BooleanClause.Occur.MUST_NOT);
                    break;
                // newRangeQuery bounds are inclusive, so LESS_THAN and GREATER_THAN move the bound
                // one step to leave it out. These cases only match fields indexed as LongPoint, and
                // the value must parse as a long or a NumberFormatException propagates.
                case LESS_THAN:
                	// Example: value 5 gives the range MIN..4. A value of Long.MIN_VALUE makes
                	// addExact throw ArithmeticException, which is not caught here.
                	query =	LongPoint.newRangeQuery(condition.getConditionKey().toString(), Long.MIN_VALUE,Math.addExact(Long.valueOf(condition.getValue().toString()), -1));
                	booQuery.add(query, BooleanClause.Occur.MUST);
                    break;
                case GREATER_THAN:
                	// Example: value 5 gives 6..MAX; Long.MAX_VALUE overflows and throws
                	// ArithmeticException.
                	query =	LongPoint.newRangeQuery(condition.getConditionKey().toString(), Math.addExact(Long.valueOf(condition.getValue().toString()), 1),Long.MAX_VALUE);
                	booQuery.add(query, BooleanClause.Occur.MUST);
                    break;
                // Inclusive upper bound: value 5 matches every long up to and including 5.
                case LESS_THAN_EQUAL_TO:
                	query =	LongPoint.newRangeQuery(condition.getConditionKey().toString(),Long.MIN_VALUE,Long.valueOf(condition.getValue().toString()));
                	booQuery.add(query, BooleanClause.Occur.MUST);
                    break;
                case GREATER_THAN_EQUAL_TO:
                   
                	
             	// Inclusive lower bound: value 5 matches 5 and everything above.
             	query =	LongPoint.newRangeQuery(condition.getConditionKey().toString(), Long.valueOf(condition.getValue().toString()),Long.MAX_VALUE);
                	booQuery.add(query, BooleanClause.Occur.MUST);
                    break;
                case LIKE:
                	QueryParser parse = new QueryParser(condition.getConditionKey().toString(), new IKAnalyzer());
                	parse.setAllowLeadingWildcard(true);
					try {
						// The value is escaped, so query-syntax characters in it are taken literally,
						// and wrapped in wildcards on both sides, so "abc" becomes *abc* and matches
						// any term containing it. This relies on the leading wildcard being allowed.
						query = parse.parse("*"+ QueryParser.escape(condition.getValue().toString()) +"*");
						booQuery.add(query, BooleanClause.Occur.MUST);
					} catch (ParseException e) {
						e.printStackTrace();
					}
                    break;
                case IN:

                	QueryParser inParse = new QueryParser(condition.getConditionKey().toString(), new KeywordAnalyzer());
                	Object value = condition.getValue();
                	// IN and NOT_IN join the values with spaces into one parser expression; each
                	// element of a Collection is quoted and escaped, and the keyword analyzer keeps
                	// it one whole term, as string fields store it. Under the parser's default OR
                	// operator, "a b c" matches any of the values. A value that is neither a
                	// Collection nor a String produces an empty expression.
                	StringBuffer sb = new StringBuffer();
                	if (value instanceof Collection) {
                		Iterator ite =  ((Collection) value).iterator();
                		boolean first = true;
                		while (ite.hasNext()) {
                			if (first) {
                				first = false;
                			}else {
                				sb.append(" ");
							}
                			sb.append("\"" + QueryParser.escape(condition.extractValue(ite.next())) + "\"");	
                		}
                	} else if (value instanceof String) {
                		sb.append(((String)value));	
                	}
					// If parsing fails, as for an empty expression, no value matches.
					try {
						query = inParse.parse(sb.toString());
					} catch (ParseException e) {
						e.printStackTrace();
						query = new MatchNoDocsQuery();
					}
					booQuery.add(query, BooleanClause.Occur.MUST);
                    break;
                case NOT_IN:
                    
                	// Builds the same space-joined, quoted expression as IN, but the clause
                	// excludes matches.
                	QueryParser notInParse = new QueryParser(condition.getConditionKey().toString(), new KeywordAnalyzer());
                	Object notInValue = condition.getValue();
                	StringBuffer notInSb = new StringBuffer();
                	if (notInValue instanceof Collection) {
                		Iterator ite =  ((Collection) notInValue).iterator();
                		boolean first = true;
                		while (ite.hasNext()) {
                			if (first) {
                				first = false;
                			}else {
                				notInSb.append(" ");
							}
                			notInSb.append("\"" + QueryParser.escape(condition.extractValue(ite.next())) + "\"");	
                		}
                	} else if (notInValue instanceof String) {
                		notInSb.append(((String)notInValue));	
                	}
					try {
						query = notInParse.parse(notInSb.toString());
					} catch (ParseException e) {
						e.printStackTrace();
						// MatchNoDocsQuery under MUST_NOT excludes nothing, so a failed parse
						// leaves the results unfiltered by this condition.
						query = new MatchNoDocsQuery();
					}
					booQuery.add(query, BooleanClause.Occur.MUST_NOT);
                    break;
                // Uses the first two values in the collection's iteration order as the inclusive
                // lower and upper bounds, so [10, 20] matches 10 through 20 and extra elements are
                // ignored. Fewer than two values, or a value that is not a Collection, adds no
                // clause.
                case BETWEEN:
                	Object betweenValue = condition.getValue();
                	if (betweenValue instanceof Collection) {
                		Collection valueCol =  (Collection) betweenValue;
                		if (valueCol.size() >= 2) {
                			Iterator ite =  valueCol.iterator();
                        	
                        	
                        	// Both bounds must parse as longs; a NumberFormatException propagates
                        	// otherwise.
                        	query =	LongPoint.newRangeQuery(condition.getConditionKey().toString(), Long.valueOf(ite.next().toString() ),Long.valueOf(ite.next().toString()));
                        	booQuery.add(query, BooleanClause.Occur.MUST);
						}
                	} 
                    break;
                case NULL:
                	QueryParser nullParse = new QueryParser(condition.getConditionKey().toString(), new IKAnalyzer());
    				try {
    					// Parses as "documents with any value in this field"; the clause is added
    					// as MUST_NOT, so only documents lacking the field match.
    					query = nullParse.parse(condition.getConditionKey().toString() +":[* TO *]");
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}
                    booQuery.add(query, BooleanClause.Occur.MUST_NOT);
                    break;
            }
        }

        // The current level is built before the children are applied, so each child receives it as
        // its first MUST clause.
        List<Condition<T, V>> msgConditions = condition.getChildConditionList();
        Query combined = booQuery.build();
        for (Condition childcondition : msgConditions) {
            combined = getQuery(combined, childcondition);
        }

        return combined;
    }


    /**
     * Combines the given searcher and analyzer with a default passage formatter and scorer; search
     * uses it for the configured highlight fields.
     */
    public static UnifiedHighlighter buildHighlighter(IndexSearcher searcher, Analyzer chAnalyzer) {
        PassageFormatter passageFormatter = new DefaultPassageFormatter();
        PassageScorer score = new PassageScorer();
        UnifiedHighlighter uniHighlighter = new UnifiedHighlighter(searcher, chAnalyzer);
        uniHighlighter.setFormatter(passageFormatter);
        uniHighlighter.setScorer(score);
        return uniHighlighter;
    }
    
    /**
     * 按条件检索索引，并按条件中的分页参数返回结果。
     *
     * @param condition 查询的条件
     * @return 检索结果
     */
    public <V extends JLuceneIndex, T extends ConditionKey> ListResultModel<List<V>> search(Condition<T, V> condition) {
    	// The query is built exactly as deleteIndex(Condition) builds it; paging comes from the
    	// condition's page settings.
    	Query query = getQuery(null,condition);
    	Sort sort = getSort(condition);
    	return search(condition.getIndex(),query,sort,condition.getPage().getPageSize(),condition.getPage().getPageIndex());
    	
    }

    /**
     * Opens a fresh reader on the index directory for each call, counts all hits, fetches only the
     * top hits up to the end of the requested page and rebuilds beans for that page. Any exception
     * is printed; the returned result keeps whatever size was already set, and the data list is
     * set only when no exception occurred.
     */
    public <V extends JLuceneIndex, T extends ConditionKey> ListResultModel<List<V>> search(V index,Query query, Sort sort, Integer pageSize, Integer pageIndex) {
        JLucene lucene = null;
        Directory dir = null;
        IndexReader reader=null;
        List<V> indexList = new ArrayList<V>();
        ListResultModel<List<V>> result = new ListResultModel<List<V>>();
        try {
            lucene =  this.configFactory.getJLuceneConfig(index);
            dir = getFSDirectory(lucene.getFsDirectory());
            reader = DirectoryReader.open(dir);

            IndexSearcher searcher = new IndexSearcher(reader);
            //满足条件的查询数量
            Integer count = searcher.count(query);
            // A null page size defaults to 20; page indexes below 1 are treated as page 1.
            if (pageSize == null || pageSize.equals("")) {
                pageSize = 20;
            }

            if (pageIndex <1) {
                pageIndex = 1;
            }
            // Example: pageSize 20, pageIndex 3 and 45 hits give start 40 and end 60, capped to 45
            // below, so the loop reads hits 40 to 44 and returns five beans. If start is at or
            // beyond the hit count, the loop does not run and the list is empty.
            int start = (pageIndex - 1) * pageSize;
            int end = pageSize * pageIndex;
            //解决分页最后一页显示 有问题
            if (end > count) {
                end = count;
            }

            // The size is the total hit count, not the number of beans on this page.
            result.setSize(count);
            if (count > 0) {
                // Requests end hits rather than pageSize, because the page is taken as a slice of
                // the top-end hits.
                TopDocs topDocs = searcher.search(query, end,sort);
                PassageFormatter passageFormatter = new DefaultPassageFormatter();
                Map<String,String[]>  contentHigh = new HashMap<String,String[]>();
                // Highlighting runs only when the config lists highlight fields; its arrays are
                // indexed in parallel with topDocs.scoreDocs, which is why the loop uses i to pick
                // a document's passage.
                String[] highField = lucene.getHighFields().toArray(new String[0]);
                if(highField.length>0){
                    UnifiedHighlighter uniHighlighter = buildHighlighter(searcher, new IKAnalyzer());
                    uniHighlighter.setFormatter(passageFormatter);
                    contentHigh = uniHighlighter.highlightFields(highField,query,topDocs);
                }

                // Walks the hits of the requested page only, in sort order.
                for (int i = start; i < end; i++) {
                    int docId = topDocs.scoreDocs[i].doc;
                    Document doc = searcher.doc(docId);
                    List<IndexableField> fields = doc.getFields();
                    JLuceneIndex newindex = null;
                    String jsonValue = null;
                    for (IndexableField field : fields) {
                        if (field.name().equals(IndexConfigFactroy.jsonkey)) {
                            jsonValue = field.stringValue();
                        }
                    }
                    // Without stored JSON, the bean is rebuilt field by field from a clone of the
                    // prototype index. Without a uuid field, doc.getField returns null and the
                    // call fails, which the outer catch handles.
                    if (jsonValue == null) {
                        // Cloning the prototype gives the new bean the prototype's class and any
                        // property values that the document does not overwrite.
                        newindex = (JLuceneIndex) BeanUtils.cloneBean(index);
                        BeanMap beanMap = BeanMap.create(newindex);
                        beanMap.put(IndexConfigFactroy.uuid, doc.getField(IndexConfigFactroy.uuid).stringValue());
                        for (IndexableField field : fields) {
                            String value = field.stringValue();
                            // A highlighted passage, when present for this document, replaces the
                            // stored text of the field.
                            if(contentHigh.get(field.name())!=null){
                                if(contentHigh.get(field.name())[i] !=null){
                                    value =contentHigh.get(field.name())[i];
                                }
                            }
                            // Dates are parsed from text and StringBuffer properties are wrapped;
                            // other types are cast from the string, and empty strings are skipped
                            // so they do not overwrite the cloned value.
                            if (Date.class.isAssignableFrom(beanMap.getPropertyType(field.name()))) {
                                beanMap.put(field.name(), DateUtility.getDate(value));
                            } else if (StringBuffer.class.isAssignableFrom(beanMap.getPropertyType(field.name()))) {
                                beanMap.put(field.name(),new StringBuffer(value));
                            } else if (!value.equals("")) {
                                Object obj = TypeUtils.cast(value, beanMap.getPropertyType(field.name()), null);
                                beanMap.put(field.name(), obj);
                            }
                        }
                    } else {
                        // With stored JSON the bean is parsed straight into the prototype's class,
                        // and only the uuid and highlighted fields are overwritten afterwards.
                        newindex = JSONObject.parseObject(jsonValue, index.getClass());
                        BeanMap beanMap = BeanMap.create(newindex);
                        beanMap.put(IndexConfigFactroy.uuid, doc.getField(IndexConfigFactroy.uuid).stringValue());
                        for (IndexableField field : fields) {
                            String value = field.stringValue();
                            // Fields with no highlight keep the value parsed from the JSON.
                            if(contentHigh.get(field.name())!=null){
                                if(contentHigh.get(field.name())[i] !=null){
                                    value =contentHigh.get(field.name())[i];
                                    if (StringBuffer.class.isAssignableFrom(beanMap.getPropertyType(field.name()))) {
                                        beanMap.put(field.name(),new StringBuffer(value));
                                    }else{
                                        beanMap.put(field.name(), value);
                                    }
                                }
                            }
                        }
                    }

                    indexList.add((V) newindex);
                }
            }
            result.setData(indexList);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // Only the reader is closed here; a failure to close is printed rather than
                // thrown.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }




    /**
     * Resolves the VFS client through the ESB expression "$VFSClientService" and casts the result.
     */
    public VFSClientService getVfsService() {
        VFSClientService client = (VFSClientService) EsbUtil.parExpression("$VFSClientService");
        return client;
    }




    public static void main(String[] args) {
    }


}
