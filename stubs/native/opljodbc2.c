/*
 * STAND-IN: the local ODBC agent library (opljodbc2) that OPLClientConn loads with
 * System.loadLibrary for a jdbc:odbc: URL or a URL whose host is ODBC. The real library can't be
 * had here. Each of CApi's native methods is exported under its JNI name and hands its call on,
 * with the CApi object first and its own arguments after, to the static method of the same name
 * in the Java class openlink.jdbc2.StandInLocalAgent, which relays it to the stand-in agent.
 * An exception raised in Java stays pending and so propagates to the caller of the native method.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/native/libopljodbc2.so stubs/native/opljodbc2.c   (done by pom.xml)
 */
#include <jni.h>

/* The bridge's static method for a CApi method name, found through StandInLocalAgent.method. */
static jmethodID
relay (JNIEnv *env, const char *name, jclass *bridge)
{
  jclass cls = (*env)->FindClass (env, "openlink/jdbc2/StandInLocalAgent");
  jmethodID lookup;
  jobject method;

  if (cls == NULL)
    return NULL;
  lookup = (*env)->GetStaticMethodID (env, cls, "method",
      "(Ljava/lang/String;)Ljava/lang/reflect/Method;");
  if (lookup == NULL)
    return NULL;
  method = (*env)->CallStaticObjectMethod (env, cls, lookup, (*env)->NewStringUTF (env, name));
  if (method == NULL)
    return NULL;
  *bridge = cls;
  return (*env)->FromReflectedMethod (env, method);
}

#define UNPAREN(...) __VA_ARGS__

/* A native method dbsv_<name> of CApi returning R through the JNI call CALL. */
#define RELAY(R, CALL, name, params, args) \
JNIEXPORT R JNICALL \
Java_openlink_jdbc2_CApi_dbsv_1##name (JNIEnv *env, jobject self, UNPAREN params) \
{ \
  jclass bridge; \
  jmethodID m = relay (env, "dbsv_" #name, &bridge); \
  if (m == NULL) \
    return (R) 0; \
  return (R) (*env)->CALL (env, bridge, m, self, UNPAREN args); \
}

#define RELAY_VOID(name, params, args) \
JNIEXPORT void JNICALL \
Java_openlink_jdbc2_CApi_dbsv_1##name (JNIEnv *env, jobject self, UNPAREN params) \
{ \
  jclass bridge; \
  jmethodID m = relay (env, "dbsv_" #name, &bridge); \
  if (m != NULL) \
    (*env)->CallStaticVoidMethod (env, bridge, m, self, UNPAREN args); \
}

/* The usual shapes: a handle alone, a handle and an object, a handle and an int. */
#define OBJ(name)      RELAY (jobject, CallStaticObjectMethod, name, (jint h), (h))
#define INT(name)      RELAY (jint, CallStaticIntMethod, name, (jint h), (h))
#define VOID(name)     RELAY_VOID (name, (jint h), (h))
#define VOID_OBJ(name) RELAY_VOID (name, (jint h, jobject a), (h, a))
#define XA(name)       RELAY (jint, CallStaticIntMethod, name, \
                         (jint h, jobject xid, jint rmid, jint flags), (h, xid, rmid, flags))

RELAY (jint, CallStaticIntMethod, connect,
    (jstring svt, jstring database, jstring options, jstring capi, jstring uid, jstring pwd,
     jboolean readOnly, jstring application),
    (svt, database, options, capi, uid, pwd, readOnly, application))
VOID (endconnect)

VOID_OBJ (bind)
VOID (cancel)
VOID (close)
VOID_OBJ (columnprivileges)
VOID_OBJ (columns)
VOID (commit)
INT (cursor)
OBJ (describecolumns)
OBJ (describeparams)
VOID (endcursor)
OBJ (errinfo)
VOID (execute)
RELAY_VOID (execute2, (jint h, jstring cmd, jobject data, jobject desc), (h, cmd, data, desc))
RELAY (jobject, CallStaticObjectMethod, executebatchj, (jint h, jobject batch), (h, batch))
RELAY (jobject, CallStaticObjectMethod, executej,
    (jint h, jstring cmd, jobject data, jobject desc, jint flags), (h, cmd, data, desc, flags))
RELAY (jobject, CallStaticObjectMethod, extendedfetch,
    (jint h, jint type, jobject desc), (h, type, desc))
RELAY (jobject, CallStaticObjectMethod, extendedfetch2,
    (jint h, jint type, jint limit, jobject desc), (h, type, limit, desc))
RELAY (jobject, CallStaticObjectMethod, extendedfetch2j,
    (jint h, jint type, jint limit, jobject desc), (h, type, limit, desc))
RELAY (jobject, CallStaticObjectMethod, fetch, (jint h, jshort row, jobject desc), (h, row, desc))
OBJ (fetchprocj)
VOID_OBJ (foreignkeys)
OBJ (getcursorname)
RELAY (jobject, CallStaticObjectMethod, getdata,
    (jint h, jint col, jint type, jint count), (h, col, type, count))
RELAY (jobject, CallStaticObjectMethod, getdataj,
    (jint h, jint col, jint type, jint count), (h, col, type, count))
RELAY (jobject, CallStaticObjectMethod, getdrvparameter, (jint h, jint par), (h, par))
VOID (moreresults)
RELAY (jobject, CallStaticObjectMethod, nativesql, (jint h, jstring query), (h, query))
VOID_OBJ (parameters)
VOID_OBJ (prepare)
RELAY (jint, CallStaticIntMethod, preparej,
    (jint h, jstring cmd, jint prep, jint exec), (h, cmd, prep, exec))
VOID_OBJ (primarykeys)
VOID_OBJ (procedurecolumns)
VOID_OBJ (procedures)
VOID (rollback)
RELAY_VOID (savepointj, (jint h, jint op, jstring name), (h, op, name))
VOID_OBJ (setcursorname)
RELAY_VOID (setdrvparameter, (jint h, jint par, jobject data), (h, par, data))
RELAY (jobject, CallStaticObjectMethod, setpos,
    (jint h, jint row, jshort op, jshort step, jobject data, jobject rowset),
    (h, row, op, step, data, rowset))
VOID_OBJ (specialcolumns)
VOID_OBJ (statistics)
VOID_OBJ (tableprivileges)
VOID_OBJ (tables)
RELAY_VOID (typeinfo, (jint h, jshort type), (h, type))
RELAY (jint, CallStaticIntMethod, xaclose,
    (jint h, jstring info, jint rmid, jint flags), (h, info, rmid, flags))
XA (xacommit)
XA (xaend)
XA (xaforget)
RELAY (jint, CallStaticIntMethod, xaopen,
    (jint h, jint mode, jstring info, jint rmid, jint flags), (h, mode, info, rmid, flags))
XA (xaprepare)
RELAY (jobject, CallStaticObjectMethod, xarecover,
    (jint h, jint count, jint rmid, jint flags), (h, count, rmid, flags))
XA (xarollback)
XA (xastart)
