/*
 * Connects to the driver's request broker (the stand-in one, started as README.md says) through
 * DriverManager, creates a table, inserts rows with a PreparedStatement, selects them back and
 * prints them.
 *
 * Run: java -cp target/classes example/Example.java [url]
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Example {
    public static void main(String[] args) throws Exception {
        Class.forName("openlink.jdbc2.Driver");
        String url = args.length > 0 ? args[0]
            : "jdbc:openlink://localhost:5000/SVT=HSQLDB/DATABASE=demo/UID=SA/PWD=";
        try (Connection c = DriverManager.getConnection(url)) {
            Statement st = c.createStatement();
            st.executeUpdate("CREATE TABLE fruit (id INTEGER PRIMARY KEY, name VARCHAR(40), price DECIMAL(6,2))");
            PreparedStatement ins = c.prepareStatement("INSERT INTO fruit VALUES (?, ?, ?)");
            String[] names = { "apple", "pear", "plum" };
            for (int i = 0; i < names.length; i++) {
                ins.setInt(1, i + 1);
                ins.setString(2, names[i]);
                ins.setBigDecimal(3, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
                ins.executeUpdate();
            }
            ResultSet rs = st.executeQuery("SELECT id, name, price FROM fruit ORDER BY id");
            while (rs.next())
                System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3));
            st.executeUpdate("DROP TABLE fruit");
        }
    }
}
