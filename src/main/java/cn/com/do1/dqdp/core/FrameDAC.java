package cn.com.do1.dqdp.core;

import cn.com.do1.common.dac.ConnectionProvider;
import cn.com.do1.common.dac.DBType;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.util.string.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 框架内部DAC，用于自动加载构件内的数据库调整
 */
public class FrameDAC extends QuickDAC {

    private String frameDbType;

    // the versions of the scripts that getVer returns, in their order
    private List<String> sqlVers = new ArrayList<String>();

    public FrameDAC() throws SQLException {
        super();
    }

    private static final Logger log = LoggerFactory.getLogger(FrameDAC.class);


    /**
     * Opens a connection from the settings, prints their URL and the database type, and releases it.
     */
    public static void main(String[] args) {
        FrameDAC dac = null;
        try {
            dac = new FrameDAC();
            System.out.println("connected: " + ConnectionProvider.getInstance().getUrl() + " (" + dac.getDbType() + ")");
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            if (dac != null) {
                dac.destory();
            }
        }
    }

    /**
     * Each element of scripts is the text of one SQL script, not a file path. Scripts run one by
     * one, in version order. A failing script is logged and stops the later ones, and the stored
     * version goes back to the last script that ran, so the next start runs it again.
     */
    public void runSQL(String componentName, boolean metainf) throws IOException, SQLException, DataConfictException, BaseException {

        String[] scripts = null;
        String doneVer = ConfigMgr.getStringCfg(componentName, "_lastUpdateVersion", "");

        // Any failure while collecting scripts, including an unsupported database type or a
        // non-numeric version, skips the whole update silently.
        try {
            scripts = this.getVer(componentName, metainf);
        } catch (Exception e) {
            return;
        }

        if (scripts == null) {
            return;
        }

        for (String script : scripts) {

            SQLExec exec = new SQLExec();
            exec.setAutocommit(false);
            exec.setProject(new Project());
            exec.setDriver(ConnectionProvider.getInstance().getDriver());
            exec.setUrl(ConnectionProvider.getInstance().getUrl());
            exec.setUserid(ConnectionProvider.getInstance().getUser());
            exec.setPassword(ConnectionProvider.getInstance().getPass());
            exec.setEncoding("utf8");
            exec.addText(script);
            try {
                log.info("执行数据库更新语句：" + script);
                exec.execute();
                doneVer = sqlVers.remove(0);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
                ConfigMgr.updateCfgByName(componentName, "_lastUpdateVersion", "".equals(doneVer) ? "0" : doneVer);
                ConfigMgr.loadConfig();
                break;
            }
        }
    }

    private String[] getVer(String componentName, boolean metainf) throws Exception, DataConfictException {

        String path = "";
        String basePath = metainf ? "classpath:META-INF/" + componentName + "/sql" : "classpath:cn/com/do1/component/" + componentName + "/resource/sql";

        DBType dbType = this.getDbType();
        // Only MySQL, Oracle and SQL Server have script folders. Any other type throws, so runSQL
        // does nothing.
        switch (dbType) {
            case MYSQL:
                frameDbType = "mysql";
                break;
            case ORACLE:
                frameDbType = "oracle";
                break;
            case SQLSERVER:
                frameDbType = "sqlserver";
                break;
            default: {
                throw new Exception("不支持的数据库类型：" + dbType);
            }
        }

        Pattern pattern = null;
        if (metainf) {
            // Group 2 is the file name without ".sql", used as the version. Example:
            // ".../sql/mysql/1.2.sql" gives "1.2". find() is used because file-system URIs carry a
            // longer prefix.
            pattern = Pattern.compile("(META-INF/" + componentName + "/sql/" + this.frameDbType + "/(.*)\\.sql)", Pattern.CASE_INSENSITIVE);
        } else {
            pattern = Pattern.compile("(cn/com/do1/component/" + componentName + "/resource/sql/" + this.frameDbType + "/(.*)\\.sql)", Pattern.CASE_INSENSITIVE);
        }
        List<String> scripts = new ArrayList<String>();
        sqlVers.clear();
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = resolver.getResources(basePath + "/" + this.frameDbType + "/*.sql");
        if (resources == null || resources.length < 1) {
            return null;
        }
        // 按版本号从低到高排列，如 1.9.sql 在 1.10.sql 之前
        Arrays.sort(resources, new Comparator<Resource>() {
            public int compare(Resource a, Resource b) {
                String[] va = StringUtil.splitString(a.getFilename().replaceAll("(?i)\\.sql$", ""), ".");
                String[] vb = StringUtil.splitString(b.getFilename().replaceAll("(?i)\\.sql$", ""), ".");
                for (int i = 0; i < Math.max(va.length, vb.length); i++) {
                    int d = (i < va.length ? Integer.parseInt(va[i]) : 0) - (i < vb.length ? Integer.parseInt(vb[i]) : 0);
                    if (d != 0) {
                        return d;
                    }
                }
                return 0;
            }
        });
        for (Resource sqlFile : resources) {
            if (sqlFile instanceof ClassPathResource) {
                path = ((ClassPathResource) sqlFile).getPath();
            } else {
                path = sqlFile.getURI().getPath();
            }
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                // checkNewVer may raise the stored version. Every later file is then compared
                // against that higher value.
                if (this.checkNewVer(componentName, matcher.group(2))) {
                    scripts.add(IOUtils.toString(sqlFile.getURL(), "utf8"));
                    sqlVers.add(matcher.group(2));
                }
            }
        }

        return scripts.toArray(new String[scripts.size()]);
    }


    /**
     * Returns true when version is newer than the stored _lastUpdateVersion, comparing dot-separated
     * numbers one segment at a time. A non-numeric segment throws NumberFormatException.
     */
    public boolean checkNewVer(String componentName, String version) throws Exception, DataConfictException {
        String currVer = "";
        boolean first = false;
        try {
            currVer = ConfigMgr.getStringCfg(componentName, "_lastUpdateVersion", "");
            // The first run stores version straight away and compares it against "0". For example,
            // "1.0" and "0.5" then run, while "0" does not.
            if ("".equals(currVer)) {
                currVer = "0";
                first = true;
                ConfigMgr.addCfg(componentName, "_lastUpdateVersion", version);
            }
        } catch (DuplicateConfigException e) {
            log.error(e.getMessage(), e);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if ("".equals(currVer)) {
            currVer = "0";
        }

        String[] newVers = StringUtil.splitString(version, ".");
        String[] currVers = StringUtil.splitString(currVer, ".");
        // A segment currVer lacks counts as 0. With "1.2" stored, "1.3" and "1.2.1" give true and
        // update the stored value, "1.1" and "1" give false.
        for (int i = 0; i < Math.max(currVers.length, newVers.length); i++) {
            if (newVers.length == i) {
                return false;
            }
            if (Integer.parseInt(newVers[i]) > (i < currVers.length ? Integer.parseInt(currVers[i]) : 0)) {
                if (!first) {
                    ConfigMgr.updateCfgByName(componentName, "_lastUpdateVersion", version);
                    // into the cache too, which the next file and the next runSQL of this start read
                    ConfigMgr.loadConfig();
                }
                return true;
            }
            // 高位已较小，则整体为旧版本
            if (Integer.parseInt(newVers[i]) < (i < currVers.length ? Integer.parseInt(currVers[i]) : 0)) {
                return false;
            }
        }

        return false;
    }
}
