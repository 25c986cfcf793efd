package cn.com.do1.dqdp.core;

import cn.com.do1.common.dac.ConnectionProvider;
import cn.com.do1.common.dac.DBType;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.DuplicateConfigException;
import cn.com.do1.common.util.string.StringUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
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
     * Each element of verPath is the text of one SQL script, not a file path. Scripts run one by
     * one, and a failing script is logged and does not stop the next one.
     */
    public void runSQL(String dqdp_core, boolean metainf) throws IOException, SQLException, DataConfictException {

        String[] verPath = null;

        // Any failure while collecting scripts, including an unsupported database type or a
        // non-numeric version, skips the whole update silently.
        try {
            verPath = this.getVer(dqdp_core, metainf);
        } catch (Exception e) {
            return;
        }

        if (verPath == null) {
            return;
        }

        for (String path : verPath) {

            SQLExec exec = new SQLExec();
            exec.setAutocommit(false);
            exec.setProject(new Project());
            exec.setDriver(ConnectionProvider.getInstance().getDriver());
            exec.setUrl(ConnectionProvider.getInstance().getUrl());
            exec.setUserid(ConnectionProvider.getInstance().getUser());
            exec.setPassword(ConnectionProvider.getInstance().getPass());
            exec.setEncoding("utf8");
            exec.addText(path);
            try {
                log.info("执行数据库更新语句：" + path);
                exec.execute();
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }

            exec = null;
        }
    }

    private String[] getVer(String dqdp_core, boolean metainf) throws Exception, DataConfictException {

        String path = "";
        String basePath = metainf ? "classpath:META-INF/" + dqdp_core + "/sql" : "classpath:cn/com/do1/component/" + dqdp_core + "/resource/sql";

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
            pattern = Pattern.compile("(META-INF/" + dqdp_core + "/sql/" + this.frameDbType + "/(.*)\\.sql)", Pattern.CASE_INSENSITIVE);
        } else {
            pattern = Pattern.compile("(cn/com/do1/component/" + dqdp_core + "/resource/sql/" + this.frameDbType + "/(.*)\\.sql)", Pattern.CASE_INSENSITIVE);
        }
        List<String> paths = new ArrayList<String>();
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = resolver.getResources(basePath + "/" + this.frameDbType + "/*.sql");
        if (resources == null || resources.length < 1) {
            return null;
        }
        Resource vmFile;
        for (Resource f : resources) {
            vmFile = f;

            path = "";
            if (vmFile instanceof ClassPathResource) {
                path = ((ClassPathResource) vmFile).getPath();
            } else {
                path = vmFile.getURI().getPath();
            }
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                // checkNewVer may raise the stored version. Every later file is then compared
                // against that higher value.
                if (this.checkNewVer(dqdp_core, matcher.group(2))) {
                    paths.add(IOUtils.toString(vmFile.getInputStream(), "utf8"));
                }
            }
        }

        return paths.toArray(new String[paths.size()]);
    }


    /**
     * Returns true when group is newer than the stored _lastUpdateVersion, comparing dot-separated
     * numbers one segment at a time. A non-numeric segment throws NumberFormatException.
     */
    public boolean checkNewVer(String componentName, String group) throws Exception, DataConfictException {
        String currVer = "";
        try {
            currVer = ConfigMgr.getStringCfg(componentName, "_lastUpdateVersion", "");
            // The first run stores group straight away and compares it against "0". For example,
            // "1.0" then runs, while "0.5" does not.
            if ("".equals(currVer)) {
                currVer = "0";
                ConfigMgr.addCfg(componentName, "_lastUpdateVersion", group);
            }
        } catch (DuplicateConfigException e) {
            log.error(e.getMessage(), e);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if ("".equals(currVer)) {
            currVer = "0";
        }

        String[] newVers = StringUtil.splitString(group, ".");
        String[] currVers = StringUtil.splitString(currVer, ".");
        // Only as many segments as currVer has are compared. With "1.2" stored, "1.3" gives true
        // and updates the stored value, "1.1" gives false, and "1" or "1.2.1" give false.
        for (int i = 0; i < currVers.length; i++) {
            if (newVers.length == i) {
                return false;
            }
            if (Integer.parseInt(newVers[i]) > Integer.parseInt(currVers[i])) {
                if (!"0".equals(currVer)) {
                    ConfigMgr.updateCfgByName(componentName, "_lastUpdateVersion", group);
                    // into the cache too, which the next file and the next runSQL of this start read
                    ConfigMgr.loadConfig();
                }
                return true;
            }
            // 高位已较小，则整体为旧版本
            if (Integer.parseInt(newVers[i]) < Integer.parseInt(currVers[i])) {
                return false;
            }
        }

        return false;
    }
}
