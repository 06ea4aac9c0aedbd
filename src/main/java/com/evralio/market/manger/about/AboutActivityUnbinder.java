/*
 * Fills the seven view fields of an AboutActivity from the layout when constructed, and clears
 * them again on unbind; target is kept only until then.
 */
package com.evralio.market.manger.about;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

public class AboutActivityUnbinder<T extends AboutActivity>
  implements Unbinder
{
  protected T target;

  /**
   * source is the object handed to the Finder for the id lookups.
   */
  public AboutActivityUnbinder(T target, Finder finder, Object source)
  {
    this.target = target;
    // Each lookup is required: the quoted field name labels the error raised when the id is
    // missing or has the wrong type.
    target.tvVersionInfo = finder.findRequiredViewAsType(source, R.id.version_info, "field 'tvVersionInfo'", TextView.class);
    target.tvOfficialInfo = finder.findRequiredViewAsType(source, R.id.official_info, "field 'tvOfficialInfo'", TextView.class);
    target.verInfoLayout = finder.findRequiredView(source, R.id.check_update, "field 'verInfoLayout'");
    target.iv_new_version = finder.findRequiredViewAsType(source, R.id.iv_new_version, "field 'iv_new_version'", ImageView.class);
    target.officialLayout = finder.findRequiredView(source, R.id.go_to_office, "field 'officialLayout'");
    target.licenseLayout = finder.findRequiredView(source, R.id.go_to_license, "field 'licenseLayout'");
    target.userplanLayout = finder.findRequiredView(source, R.id.go_to_userplan, "field 'userplanLayout'");
  }

  // Clears the view references bound in the constructor.
  @Override
  public void unbind()
  {
    T target = this.target;
    // A second unbind finds target null and returns without touching the activity.
    if (target == null) {
      return;
    }
    target.tvVersionInfo = null;
    target.tvOfficialInfo = null;
    target.verInfoLayout = null;
    target.iv_new_version = null;
    target.officialLayout = null;
    target.licenseLayout = null;
    target.userplanLayout = null;
    this.target = null;
  }
}
