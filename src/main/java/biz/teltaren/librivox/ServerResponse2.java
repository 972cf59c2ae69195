/*
 * Holds one server reply: a code string, which is "error" until set, and an untyped body that
 * callers cast according to the code.
 */
package biz.teltaren.librivox;

public class ServerResponse2 {

  public String code;
  public Object body;

  public ServerResponse2() {
    code = "error";
  }

  @Override
  public String toString() {
    String res = "Response Code: " + code + " ";
    res += "Response Body: " + body;
    return res;
  }
}
