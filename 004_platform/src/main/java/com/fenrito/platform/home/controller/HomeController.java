/*
 * Spring MVC controller that renders the portal home page and the default home page. Both handlers
 * call the inherited setToken and return a view name.
 */
package com.fenrito.platform.home.controller;

import com.fenrito.platform.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/platform/home/homecontroller")
public class HomeController extends BaseController
{
  /**
   * 跳转门户首页
   * 
   * @param model
   * @return
   * @throws Exception
   */
  @RequestMapping(value = "/portalhomepage")
  public String portalHomePage(Model model) throws Exception
  {
    setToken();
    String portalId = getRequest().getParameter("portalId");
    // Spring's isEmpty is true for null and "", so a missing or empty portalId falls back to
    // "default"; a value of spaces is kept as given.
    if (StringUtils.isEmpty(portalId))
    { // 如果未传门户ID，则跳转默认门户（首页）
      portalId = "default";
    }

    model.addAttribute("portalId", portalId);

    return "/platform/home/portalhomepage";
  }

  /**
   * 跳转默认门户首页
   * 
   * @return
   * @throws Exception
   */
  @RequestMapping(value = "/defaulthomepage")
  public String defaultHomePage() throws Exception
  {
    setToken();
    return "/platform/home/defaulthomepage";
  }
}
