/*
 * Maps GroupBlob objects to the `group_blobs` table. It supplies the table's SQL text, binds model
 * fields to statement positions, fills a model from a cursor row, and builds the identity_key
 * match used for lookups. The four byte[] column objects reach the table's BlobConverter through
 * FlowManager.h, so that converter lives on the table instance made in the constructor. Binding
 * positions follow the column order of ALL_COLUMN_PROPERTIES and the INSERT text. identity_key,
 * the primary key, is the only value the DELETE, the UPDATE filter and the d condition use.
 */
package com.gartanex.qtconnect.model.group;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.a0.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class GroupBlob_Table extends e_2 {
  public static final b<String> identity_key =
      new b<String>(GroupBlob.class, "identity_key");

  public static final b<Integer> version =
      new b<Integer>(GroupBlob.class, "version");

  /**
   * Each of the four blob columns gets its converter through this callback. The callback casts
   * what FlowManager.h returns for the model class to GroupBlob_Table and hands back that
   * instance's typeConverterBlobConverter, so all four columns share one converter per table
   * instance.
   */
  public static final c<a, byte[]> signing_key = new c<a, byte[]>(GroupBlob.class, "signing_key", true, new c.a() {
    @Override
    @SuppressWarnings("unchecked")
    public h_2 a(Class<?> modelClass) {
      return ((GroupBlob_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
    }
  });

  public static final c<a, byte[]> verify_key = new c<a, byte[]>(GroupBlob.class, "verify_key", true, new c.a() {
    @Override
    @SuppressWarnings("unchecked")
    public h_2 a(Class<?> modelClass) {
      return ((GroupBlob_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
    }
  });

  public static final c<a, byte[]> signed_mainfest = new c<a, byte[]>(GroupBlob.class, "signed_mainfest", true, new c.a() {
    @Override
    @SuppressWarnings("unchecked")
    public h_2 a(Class<?> modelClass) {
      return ((GroupBlob_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
    }
  });

  public static final c<a, byte[]> checkSum = new c<a, byte[]>(GroupBlob.class, "checkSum", true, new c.a() {
    @Override
    @SuppressWarnings("unchecked")
    public h_2 a(Class<?> modelClass) {
      return ((GroupBlob_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
    }
  });

  public static final b<Long> created_date =
      new b<Long>(GroupBlob.class, "created_date");

  /**
   * The order here matches the INSERT column list in p() and the binding positions 1 to 7 used by
   * i and k.
   */
  public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{identity_key,version,signing_key,verify_key,signed_mainfest,checkSum,created_date};

  /**
   * Created once in the constructor; the column callbacks above and every bind method use this one
   * instance.
   */
  public final BlobConverter typeConverterBlobConverter;

  public GroupBlob_Table(e.l.a.a.b.c dbFlowDatabase) {
    super(dbFlowDatabase);
    typeConverterBlobConverter = new BlobConverter();
  }

  @Override
  public final Class<GroupBlob> c() {
    return GroupBlob.class;
  }

  @Override
  public final String v() {
    return "`group_blobs`";
  }

  /**
   * Binds the seven INSERT values at positions start+1 to start+7, in the order of p()'s column
   * list, so with start 0 identity_key lands on 1 and created_date on 7. A null blob field is
   * bound as null; otherwise the bound value is the a field of the object that
   * typeConverterBlobConverter.a returns for it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void i(g statement,
      Object object, int start) {
    GroupBlob model = (GroupBlob) object;
    d databaseStatement = (d) statement;
    databaseStatement.k(1 + start, model.identityKey);
    databaseStatement.e(2 + start, model.version);
    a __blob_converter_signing_key;
    __blob_converter_signing_key = null;
    byte[] __blob_converter_signing_key_getSigningKey;
    __blob_converter_signing_key_getSigningKey = model.signingKey;
    // A null field skips the converter entirely, so the column gets null rather than a converted
    // value.
    if (__blob_converter_signing_key_getSigningKey != null) {
      __blob_converter_signing_key = typeConverterBlobConverter.a(__blob_converter_signing_key_getSigningKey);
    }
    databaseStatement.i(3 + start, __blob_converter_signing_key != null ? __blob_converter_signing_key.a : null);
    a __blob_converter_verify_key;
    __blob_converter_verify_key = null;
    byte[] __blob_converter_verify_key_getVerifyKey;
    __blob_converter_verify_key_getVerifyKey = model.verifyKey;
    if (__blob_converter_verify_key_getVerifyKey != null) {
      __blob_converter_verify_key = typeConverterBlobConverter.a(__blob_converter_verify_key_getVerifyKey);
    }
    databaseStatement.i(4 + start, __blob_converter_verify_key != null ? __blob_converter_verify_key.a : null);
    a __blob_converter_signed_mainfest;
    __blob_converter_signed_mainfest = null;
    byte[] __blob_converter_signed_mainfest_getSignedManifest;
    __blob_converter_signed_mainfest_getSignedManifest = model.signedManifest;
    if (__blob_converter_signed_mainfest_getSignedManifest != null) {
      __blob_converter_signed_mainfest = typeConverterBlobConverter.a(__blob_converter_signed_mainfest_getSignedManifest);
    }
    databaseStatement.i(5 + start, __blob_converter_signed_mainfest != null ? __blob_converter_signed_mainfest.a : null);
    a __blob_converter_checkSum;
    __blob_converter_checkSum = null;
    byte[] __blob_converter_checkSum_getCheckSum;
    __blob_converter_checkSum_getCheckSum = model.checkSum;
    if (__blob_converter_checkSum_getCheckSum != null) {
      __blob_converter_checkSum = typeConverterBlobConverter.a(__blob_converter_checkSum_getCheckSum);
    }
    databaseStatement.i(6 + start, __blob_converter_checkSum != null ? __blob_converter_checkSum.a : null);
    databaseStatement.e(7 + start, model.createdAt);
  }

  /**
   * Binds all eight UPDATE placeholders of x(): the seven column values at 1 to 7, then
   * identity_key again at 8 for the WHERE clause.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void k(g statement,
      Object object) {
    GroupBlob model = (GroupBlob) object;
    d databaseStatement = (d) statement;
    databaseStatement.k(1, model.identityKey);
    databaseStatement.e(2, model.version);
    a __blob_converter_signing_key;
    __blob_converter_signing_key = null;
    byte[] __blob_converter_signing_key_getSigningKey;
    __blob_converter_signing_key_getSigningKey = model.signingKey;
    if (__blob_converter_signing_key_getSigningKey != null) {
      __blob_converter_signing_key = typeConverterBlobConverter.a(__blob_converter_signing_key_getSigningKey);
    }
    databaseStatement.i(3, __blob_converter_signing_key != null ? __blob_converter_signing_key.a : null);
    a __blob_converter_verify_key;
    __blob_converter_verify_key = null;
    byte[] __blob_converter_verify_key_getVerifyKey;
    __blob_converter_verify_key_getVerifyKey = model.verifyKey;
    if (__blob_converter_verify_key_getVerifyKey != null) {
      __blob_converter_verify_key = typeConverterBlobConverter.a(__blob_converter_verify_key_getVerifyKey);
    }
    databaseStatement.i(4, __blob_converter_verify_key != null ? __blob_converter_verify_key.a : null);
    a __blob_converter_signed_mainfest;
    __blob_converter_signed_mainfest = null;
    byte[] __blob_converter_signed_mainfest_getSignedManifest;
    __blob_converter_signed_mainfest_getSignedManifest = model.signedManifest;
    if (__blob_converter_signed_mainfest_getSignedManifest != null) {
      __blob_converter_signed_mainfest = typeConverterBlobConverter.a(__blob_converter_signed_mainfest_getSignedManifest);
    }
    databaseStatement.i(5, __blob_converter_signed_mainfest != null ? __blob_converter_signed_mainfest.a : null);
    a __blob_converter_checkSum;
    __blob_converter_checkSum = null;
    byte[] __blob_converter_checkSum_getCheckSum;
    __blob_converter_checkSum_getCheckSum = model.checkSum;
    if (__blob_converter_checkSum_getCheckSum != null) {
      __blob_converter_checkSum = typeConverterBlobConverter.a(__blob_converter_checkSum_getCheckSum);
    }
    databaseStatement.i(6, __blob_converter_checkSum != null ? __blob_converter_checkSum.a : null);
    databaseStatement.e(7, model.createdAt);
    // Position 8 repeats the value bound at position 1, so the row is matched by the key the model
    // holds now, and this statement can change the other columns but never move a row to a new
    // key.
    databaseStatement.k(8, model.identityKey);
  }

  /**
   * Binds only the single DELETE placeholder of r(), the identity_key.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void h(g statement,
      Object object) {
    GroupBlob model = (GroupBlob) object;
    d databaseStatement = (d) statement;
    databaseStatement.k(1, model.identityKey);
  }

  @Override
  public final String p() {
    return "INSERT INTO `group_blobs`(`identity_key`,`version`,`signing_key`,`verify_key`,`signed_mainfest`,`checkSum`,`created_date`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String x() {
    return "UPDATE `group_blobs` SET `identity_key`=?,`version`=?,`signing_key`=?,`verify_key`=?,`signed_mainfest`=?,`checkSum`=?,`created_date`=? WHERE `identity_key`=?";
  }

  @Override
  public final String r() {
    return "DELETE FROM `group_blobs` WHERE `identity_key`=?";
  }

  /**
   * identity_key is the primary key and every blob column is UNIQUE ON CONFLICT FAIL, so writing a
   * signing_key, verify_key, signed_mainfest or checkSum equal to another row's fails instead of
   * replacing that row; under SQLite's UNIQUE rules, NULL values do not collide.
   */
  @Override
  public final String q() {
    return "CREATE TABLE IF NOT EXISTS `group_blobs`(`identity_key` TEXT UNIQUE ON CONFLICT FAIL, `version` INTEGER, `signing_key` BLOB UNIQUE ON CONFLICT FAIL, `verify_key` BLOB UNIQUE ON CONFLICT FAIL, `signed_mainfest` BLOB UNIQUE ON CONFLICT FAIL, `checkSum` BLOB UNIQUE ON CONFLICT FAIL, `created_date` INTEGER, PRIMARY KEY(`identity_key`))";
  }

  /**
   * Copies one cursor row into an existing GroupBlob, looking each column up by name.
   * identity_key, version and created_date are read through cursor.r, cursor.f and cursor.m, while
   * each blob column is read with getBlob only when the column exists and is not NULL.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void f(i cursor,
      Object object) {
    GroupBlob model = (GroupBlob) object;
    {
      // identity_key
      String identityKey;
      identityKey = null;
      identityKey = cursor.r("identity_key");
      model.identityKey = identityKey;
    }
    {
      // version
      int version;
      version = cursor.f("version");
      model.version = version;
    }
    {
      // signing_key
      byte[] signingKey;
      signingKey = null;
      final int indexsigning_key = cursor.getColumnIndex("signing_key");
      // A missing column (index -1) or a NULL value takes the else branch, where the field gets
      // whatever typeConverterBlobConverter.c returns for null.
      if (indexsigning_key != -1 && !cursor.isNull(indexsigning_key)) {
        signingKey = cursor.getBlob(indexsigning_key);
      } else {
        signingKey = typeConverterBlobConverter.c(null);
      }
      model.signingKey = signingKey;
    }
    {
      // verify_key
      byte[] verifyKey;
      verifyKey = null;
      final int indexverify_key = cursor.getColumnIndex("verify_key");
      if (indexverify_key != -1 && !cursor.isNull(indexverify_key)) {
        verifyKey = cursor.getBlob(indexverify_key);
      } else {
        verifyKey = typeConverterBlobConverter.c(null);
      }
      model.verifyKey = verifyKey;
    }
    {
      // signed_mainfest
      byte[] signedManifest;
      signedManifest = null;
      final int indexsigned_mainfest = cursor.getColumnIndex("signed_mainfest");
      if (indexsigned_mainfest != -1 && !cursor.isNull(indexsigned_mainfest)) {
        signedManifest = cursor.getBlob(indexsigned_mainfest);
      } else {
        signedManifest = typeConverterBlobConverter.c(null);
      }
      model.signedManifest = signedManifest;
    }
    {
      // checkSum
      byte[] checkSum;
      checkSum = null;
      final int indexcheckSum = cursor.getColumnIndex("checkSum");
      if (indexcheckSum != -1 && !cursor.isNull(indexcheckSum)) {
        checkSum = cursor.getBlob(indexcheckSum);
      } else {
        checkSum = typeConverterBlobConverter.c(null);
      }
      model.checkSum = checkSum;
    }
    {
      // created_date
      long createdAt;
      createdAt = 0;
      createdAt = cursor.m("created_date");
      model.createdAt = createdAt;
    }
  }

  @Override
  public Object g() {
    return new GroupBlob();
  }

  /**
   * Runs a query over GroupBlob filtered by the condition from d, so the result for a model
   * depends only on its identityKey; the boolean is what that query's c returns for executor.
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean a(Object object, e.l.a.a.h.j.h_2 executor) {
    GroupBlob model = (GroupBlob) object;
    t_2 select = a0.Y4();
    return new y(new k_2<GroupBlob>(select, GroupBlob.class), new s_2[]{d(model)}).c(executor);
  }

  /**
   * Builds a new clause each call with one AND-joined condition on identity_key against the
   * model's identityKey.
   */
  @Override
  public final q_2 d(
      Object object) {
    GroupBlob model = (GroupBlob) object;
    q_2 clause;
    clause = new q_2();
    clause.E("AND", identity_key.c(model.identityKey));
    return clause;
  }
}
